/*
 * Holds the common state of a CVT list item: a sort key, a state, a text block and an identity
 * GUID. It can be built from plain values, copied from another item, or filled from an XML element
 * by annotation-driven unmarshalling. Equality and hashing rest on the GUID alone, so an item
 * stays equal to itself while its state or text change. A copy made through the copy constructor
 * gets a new GUID and is a distinct item. State and text are volatile and replaceable through
 * setters; the sort key and id stay fixed once built.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import org.w3c.dom.Element;

import uber.core.types.TextBlock;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/** A skeleton CVT item class shared by other types. */
public abstract class CvtItemSkeleton
{
  @JaxbElementAttributeAnnotation(name = "id", required = true)
  private final GUID id;

  @JaxbElementAttributeAnnotation(name = "state", required = true)
  private volatile CvtItemState itemState;

  @JaxbElementAttributeAnnotation(name = "sort-key", required = true)
  private final String sortKey;

  @JaxbElementObjectAnnotation(name = "text-block", required = true)
  private volatile TextBlock text;

  protected CvtItemSkeleton()
  {
    // Yields an empty sort key, state UNKNOWN and a one-line text block holding an empty string.
    this("", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  protected CvtItemSkeleton( final CvtItemSkeleton item )
  {
    sortKey = item.sortKey;
    itemState = item.itemState;
    text = item.text;
    // With a fresh GUID the copy is not equal to its source even though every other field matches;
    // the text block reference is shared.
    id = new GUID();
  }

  protected CvtItemSkeleton( final Element root )
  {
    // Define null values for final fields that will be
    // initialized via reflection basically.
    sortKey = null;
    itemState = null;
    text = null;
    id = null;

    // Runs only after every final field has a placeholder, so the unmarshaller can overwrite them
    // from the id, state and sort-key attributes and the text-block child.
    new XmlUnmarshaller().unmarshall( this, root );
  } /* ctor */

  protected CvtItemSkeleton( final String sortKey, final CvtItemState itemState, final String text )
  {
    this.sortKey = sortKey;
    this.itemState = itemState;
    this.text = new TextBlock( new String[] { text } );
    this.id = new GUID();
  } /* ctor */

  protected CvtItemSkeleton( final String sortKey, final CvtItemState itemState, final TextBlock text )
  {
    this.sortKey = sortKey;
    this.itemState = itemState;
    this.text = text;
    this.id = new GUID();
  }

  protected CvtItemSkeleton( final String sortKey, final String text )
  {
    this( sortKey, CvtItemState.UNKNOWN, text );
  }

  /** {@inheritDoc} */
  @Override
  public final boolean equals( final Object obj )
  {
    if ( obj == null )
    {
      return false;
    }
    if ( obj == this )
    {
      return true;
    }

    // Exact class comparison keeps items of different subclasses unequal even if they share a
    // GUID.
    if ( getClass() != obj.getClass() )
    {
      return false;
    }

    final CvtItemSkeleton item = (CvtItemSkeleton)obj;

    return id.equals( item.id );
  }

  @ClassUtil.InvokedByReflection
  public final GUID getId()
  {
    return id;
  }

  @ClassUtil.InvokedByReflection
  public CvtItemState getItemState()
  {
    return itemState;
  }

  @ClassUtil.InvokedByReflection
  public String getSortKey()
  {
    return sortKey;
  }

  @ClassUtil.InvokedByReflection
  public TextBlock getText()
  {
    return text;
  }

  @Override
  public int hashCode()
  {
    int retval = 17;

    // Only the id feeds the hash, consistent with equals.
    retval = retval * 37 + id.hashCode();

    return retval;
  }

  /**
   * The public method used for setting item state.
   *
   * @param itemState The item state.
   */
  public void setItemState( final CvtItemState itemState )
  {
    this.itemState = itemState;
  }

  /**
   * The public method used for setting the text block.
   *
   * @param textBlock The text block.
   */
  public void setTextBlock( final TextBlock textBlock )
  {
    // Stores a new TextBlock built from the argument rather than the caller's own object.
    text = new TextBlock( textBlock );
  } /* setTextBlock() */

  /** Compares the items by their sort keys. */
  protected int compareBySortKey( final CvtItemSkeleton obj )
  {
    // Plain String ordering, so "B" sorts before "a"; both items need a non-null sort key.
    return sortKey.compareTo( obj.sortKey );
  }

} /* class */
