/*
 * Abstract base for named profiles stored as XML. Each profile carries a GUID, a name, a
 * last-modified time and read-only and temporary flags, and annotated fields map these to XML
 * attributes. A profile is built either fresh, with a new or given id and the current time, or
 * from an XML element that the unmarshaller writes into those same fields. toXml marshals the
 * fields back. doSaveAs stamps the time and writes that XML to a file, while doSave reuses the
 * file recorded by setFileName, which is never part of the XML.
 */
package com.caldanix.cvt.engine.types;

import java.io.File;
import java.util.Calendar;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.DateUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

public abstract class CvtProfile {

	protected CvtProfile() {
		this( "" );
	}
	
	/**
	 * Runs the no-argument constructor first, so every field has a default and a fresh GUID. It
	 * then calls the hack hook, and finally lets the unmarshaller overwrite the annotated fields
	 * from the element. A subclass override of hack therefore runs before any XML value is
	 * applied.
	 */
	protected CvtProfile( final Element root ) {
		this();
		hack();
		new XmlUnmarshaller().unmarshall( this, root );
	}

	protected CvtProfile( final String name ) {
		this.name = name;
		id = new GUID();
		lastModified = DateUtil.newInstance();
		readOnly = false;
		temporary = false;
	}

	protected CvtProfile( final String id, final String name ) {
		this.name = name;
		this.id = new GUID( id );
		lastModified = DateUtil.newInstance();
		readOnly = false;
		temporary = false;
	}

	public File getFileName() {
		return fileName;
	}

	public final GUID getId() {
		return id;
	}

	public Calendar getLastModified() {
		return lastModified;
	}

	public final String getName() {
		return name;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setName( final String name ) {
		this.name = name;
	}

	public void setTemporary( final boolean temporary ) {
		this.temporary = temporary;
	}

	public final XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	/**
	 * setFileName must have been called first, otherwise ValidateUtils rejects the null file
	 * before anything is written.
	 */
	protected final void doSave() throws CvtProfileException {
		ValidateUtils.notNull( fileName, "The fileName was not previously set." );
		doSaveAs( fileName );
	}

	/**
	 * lastModified is updated before marshalling so the written XML carries the save time. The
	 * target file is not remembered, so a later doSave still uses the earlier fileName.
	 */
	protected final void doSaveAs( final File file ) throws CvtProfileException {
		lastModified = DateUtil.newInstance();
		final XmlContent content = toXml();
		try {
			FileUtil.writeToDisk( file, content );
		}
		catch( final FileUtil.FileUtilException e ) {
			throw new CvtProfileException( e );
		}
	}

	/**
	 * Empty hook that the XML constructor calls just before unmarshalling; subclasses may override
	 * it.
	 */
	protected void hack() {
	}

	protected final void setFileName( final File fileName ) {
		this.fileName = fileName;
	}

	/**
	 * Kept out of the XML, so a profile read from an element has no file until setFileName is
	 * called.
	 */
	@JaxbTransient
	private File fileName;

	@JaxbElementAttributeAnnotation( name = "id", required = true, namespaceURI = "##unqualfied" )
	private final GUID id;

	@JaxbElementAttributeAnnotation( name = "last-modified", required = true, namespaceURI = "##unqualfied" )
	private Calendar lastModified;

	@JaxbElementAttributeAnnotation( name = "name", required = true, namespaceURI = "##unqualfied" )
	private String name;

	@JaxbElementAttributeAnnotation( name = "read-only", required = false, defaultValue = "false", namespaceURI = "##unqualfied" )
	private final boolean readOnly;

	@JaxbElementAttributeAnnotation( name = "temporary", required = false, defaultValue = "false", namespaceURI = "##unqualfied" )
	private boolean temporary;

	/**
	 * Wraps a FileUtil write failure; its constructor is package-private, so only code in this
	 * package throws it.
	 */
	public static final class CvtProfileException extends UberException {
		private static final long serialVersionUID = 1L;

		CvtProfileException( final Exception e ) {
			super( e );
		}
	} // CvtProfileException

} // CvtProfile
