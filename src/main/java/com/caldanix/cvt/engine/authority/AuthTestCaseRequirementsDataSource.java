/*
 * Feeds JasperReports one row per authority requirement group. next() walks a queue copied from
 * the source at construction, and getFieldValue reads the named property of the current group as a
 * string.
 */
package com.caldanix.cvt.engine.authority;

import com.caldanix.cvt.core.types.AuthTestCaseRequirements;

import java.util.LinkedList;
import java.util.Queue;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ClassUtil;

public class AuthTestCaseRequirementsDataSource extends LoggerProvider implements JRDataSource
{
  private volatile AuthTestCaseRequirements.AuthRequirements currentGroup;

  private final Queue< AuthTestCaseRequirements.AuthRequirements > groups;

  public AuthTestCaseRequirementsDataSource( final AuthTestCaseRequirements source )
  {
    super( AuthTestCaseRequirementsDataSource.class, "atcr-ds" );

    groups = new LinkedList<>();
    groups.addAll( source.getAuthRequirements() );
  }

  @Override
  public Object getFieldValue( final JRField jrField ) throws JRException
  {
    debugf( " getFieldValue %s", jrField.getName() );
    if ( jrField.getName().equals( "AuthRequirementSource" ) ) {
      debugf( " getFieldValue %s = new CollectionDataSource()", jrField.getName() );
      // "AuthRequirementSource" is answered with a new CollectionDataSource over the current
      // group's requirements, giving a sub-report one row per requirement.
      return new CollectionDataSource<>( currentGroup.getAuthRequirements() );
    }

    Object value = ClassUtil.getProperty( currentGroup, jrField.getName() );
    debugf( " getFieldValue %s = %s", jrField.getName(), value );
    return value != null ? value.toString() : null;
  }

  @Override
  public boolean next() throws JRException
  {
    currentGroup = groups.poll();
    // Polling drains the queue, so this source can be walked only once; an empty queue makes
    // next() return false, which ends the rows.
    return currentGroup != null;
  }
}
