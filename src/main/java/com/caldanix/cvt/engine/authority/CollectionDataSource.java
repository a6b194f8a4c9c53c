/*
 * JasperReports data source over any collection: the constructor copies it into a queue, next()
 * polls one element at a time, and getFieldValue reads the named property of the current element
 * and returns it as a string, or null.
 */
package com.caldanix.cvt.engine.authority;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ClassUtil;

/**
 * Sub-report data source supporting a collection.
 *
 * @param <T> The type.
 */
public class CollectionDataSource< T > extends LoggerProvider implements JRDataSource
{
  private volatile T current;

  private final Queue< T > source;

  protected CollectionDataSource( final Collection< ? extends T > collection )
  {
    super( CollectionDataSource.class, "collection-ds" );

    source = new LinkedList<>( collection );
  }

  @Override
  public Object getFieldValue( final JRField jrField ) throws JRException
  {
    debugf( " getFieldValue %s", jrField.getName() );

    Object value = ClassUtil.getProperty( current, jrField.getName() );
    debugf( " getFieldValue %s = %s", jrField.getName(), value );
    return value != null ? value.toString() : null;
  }

  @Override
  public boolean next() throws JRException
  {
    current = source.poll();
    // Elements are polled, so the source can be walked only once; a null element in the collection
    // also ends the walk early.
    return current != null;
  }
}
