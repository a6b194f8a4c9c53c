/*
 * Builds a PDF of authority requirements with JasperReports. execute loads the master report and
 * three sub-reports and resolves the requirements document. It then hands the sub-reports and
 * their data sources to the master as parameters, fills the master against a single dummy record
 * and exports the result. The master report drives all sub-reports through those parameters.
 */
package com.caldanix.cvt.engine.authority;

import com.caldanix.cvt.core.types.AuthTestCaseRequirements;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public class AuthorityRequirementsReport extends LoggerProvider
{
  public static void main( final String[] args )
  {
    // Example: no arguments writes AuthRequirements.pdf; only the first argument is used and any
    // others are ignored.
    String fileName = args.length != 0 ? args[ 0 ] : "AuthRequirements.pdf";
    new AuthorityRequirementsReport().execute( fileName );
  }

  protected AuthorityRequirementsReport()
  {
    super( AuthorityRequirementsReport.class, "atcr-report" );
  }

  protected void execute( final String fileName )
  {
    try {
      JasperReport report = loadReport( "authorityRequirements" );

      AuthTestCaseRequirements atcr = AuthTestCaseRequirements.getInstance( new File( getAuthoritySource() ) );
      atcr.resolve();

      // Parameter names must match those declared in the report templates; the two data sources
      // created here drain as the fill reads them.
      final Map< String, Object > parameters = CollectionUtil.newMap( "parameters", String.class );
      parameters.put( "authorityName", getAuthorityName() );
      parameters.put( "AuthRequirementReport", loadReport( "authRequirement" ) );
      parameters.put( "AuthRequirementsReport", loadReport( "authRequirements" ) );
      parameters.put( "SourceDocReport", loadReport( "sourceDocs" ) );
      parameters.put( "AuthRequirementsSource", new AuthTestCaseRequirementsDataSource( atcr ) );
      parameters.put( "SourceDocSource", new CollectionDataSource<>( atcr.getSourceDocuments().getSourceDocuments() ) );

      //
      // The authorityRequirements report is the master, and does all the work with subreports.
      JasperPrint jasperPrint = JasperFillManager.fillReport( report, parameters, new OneRecordDataSource() );
      JasperExportManager.exportReportToPdfFile( jasperPrint, fileName );

    } catch ( JRException | AuthTestCaseRequirements.AuthTestCaseRequirementsException e ) {
      // JRException from loading, compiling, filling or exporting, and errors reading the
      // requirements, are logged and not rethrown.
      errorf( e, "Error creating report %s", e.getMessage() );
    }
  }

  protected String getAuthorityName()
  {
    return "Sample Authority Co";
  }

  protected String getAuthoritySource()
  {
    return "../AuthorityRBG/src/main/resources/test-cases/rbg/rbg-egm-requirements.atcr";
  }

  private JasperReport loadReport( final String reportName ) throws JRException
  {
    // A precompiled .jasper resource is preferred; the .jrxml source is compiled at run time only
    // when no .jasper is found.
    InputStream inputStream = ClassUtil.getResourceAsStream( AuthorityRequirementsReport.class, reportName + ".jasper" );
    if ( inputStream != null ) {
      return ( JasperReport ) JRLoader.loadObject( inputStream );

    } else {
      inputStream = ClassUtil.getResourceAsStream( AuthorityRequirementsReport.class, reportName + ".jrxml" );
      return JasperCompileManager.compileReport( inputStream );
    }
  }

  //
  // The master report does all of the work, so just need one no-op record to satisfy the infrastructure.
  //
  private static class OneRecordDataSource implements JRDataSource
  {
    int counter = 1;

    OneRecordDataSource()
    {
    }

    @Override
    public Object getFieldValue( final JRField jrField ) throws JRException
    {
      // Returns null for every field, since the master report takes its data from parameters.
      return null;
    }

    @Override
    public boolean next() throws JRException
    {
      // Post-decrement yields one row: the first call sees 1 and returns true, the second sees 0
      // and returns false, which ends the fill.
      return counter-- != 0;
    }
  }
}
