/*
 * Writes authority requirements to an HTML file: it loads the requirements document from
 * getAuthoritySource(), resolves it, renders it to HTML and saves it under the given file name.
 */
package com.caldanix.cvt.engine.authority;

import com.caldanix.cvt.core.types.AuthTestCaseRequirements;

import java.io.File;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.XmlContent;
import uber.prime.utils.FileUtil;

public class AuthorityRequirementsHTMLReport extends LoggerProvider
{
  protected AuthorityRequirementsHTMLReport()
  {
    super( AuthorityRequirementsHTMLReport.class, "atcr-report" );
  }

  protected void execute( final String fileName )
  {
    try {
      final AuthTestCaseRequirements atcr = AuthTestCaseRequirements.getInstance( new File( getAuthoritySource() ) );
      atcr.resolve();
      final XmlContent htmlContent = atcr.toHTML();
      FileUtil.writeToDisk( fileName, htmlContent );

    } catch ( AuthTestCaseRequirements.AuthTestCaseRequirementsException | FileUtil.FileUtilException e ) {
      // Load and write failures are logged and not rethrown, so execute returns normally either
      // way.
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
}
