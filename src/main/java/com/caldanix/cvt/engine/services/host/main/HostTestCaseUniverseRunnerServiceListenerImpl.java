/*
 * Listens to the host test case universe runner service and logs each event it receives. When a
 * test session stops, it dumps the engine results to the log and writes both the results and the
 * exceptions to XML files in the log location. All three of these actions happen only when
 * EclipseUtil reports that the code is running inside Eclipse; otherwise stop only logs the two
 * summary lines.
 */
package com.caldanix.cvt.engine.services.host.main;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResultsException;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestCaseUniverseRunnerServiceListenerSkeleton;

import java.io.File;

import uber.prime.types.XmlContent;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.UberEnvironment;

class HostTestCaseUniverseRunnerServiceListenerImpl extends TestCaseUniverseRunnerServiceListenerSkeleton {

  HostTestCaseUniverseRunnerServiceListenerImpl() {
    super( HostTestCaseUniverseRunnerServiceListenerImpl.class, "cvt-host-main-listener" );
  }

  @Override
  public void reportStepResult(final CvtResult result) {
    infof("Report Step Result: %s", result );
  }

  @Override
  public void reportTestSessionStart(final TestSessionId testSessionId) {
    infof("Report Test Session Start: %s", testSessionId );

  }

  @Override
  public void reportTestSessionStop(final CvtEngineResults results, final CvtExceptions exceptions) {

    infof("Report Test Session Stop", results );

    infof("    CVT Engine Results: %s", results );
    infof("    CVT Exceptions    : %s", exceptions );

    // Order: dump to the log, then save the results, then save the exceptions. Each save catches
    // its own write failure, so a failed results file does not stop the exceptions file from being
    // written.
    dumpResults( results );
    saveResults( results );
    saveExceptions( exceptions );
  }

  @Override
  public void stateChanged(final TestCaseRunnerState newState) {
    infof("Report Test Case Universe Runner State: %s", newState );
  }

  @Override
  public String toString() {
    return "HostTestCaseUniverseRunnerServiceListenerImpl()";
  }

  private void dumpResults( final CvtEngineResults results ) {

    if( EclipseUtil.isInsideOfEclipse() ) {

      infof("CVT Engine Results" );
      infof("----------------------------------------------------------------------------------------------------------------------------" );

      // When the results are empty, the message is printed and the loop below adds no lines, so
      // only the two rulers surround it.
      if( results.isEmpty() ) {
        infof("There are no results." );
      }

      for( CvtResult result : results.getResults() ) {
        infof("    %s", result );
      }
      infof("----------------------------------------------------------------------------------------------------------------------------" );
    }
  }

  private void saveExceptions( final CvtExceptions cvtExceptions ) {

    if( EclipseUtil.isInsideOfEclipse() ) {

      // The file name is resolved through UberEnvironment's log-file location. A later session
      // writes to the same name again.
      File dest = new File( UberEnvironment.getLogFile( "cvt-host-exceptions.xml" ) );
      XmlContent xml = cvtExceptions.toXml();

      try {
        FileUtil.writeToDisk(dest, xml);
        infof("CVT Exceptions saved to %s", dest );
      } catch (FileUtil.FileUtilException e) {
        errorf(e, "Unable to write out CVT Exceptions file %s", dest);
      }
    }
  }

  private void saveResults( final CvtEngineResults results ) {

    if( EclipseUtil.isInsideOfEclipse() ) {
      File dest = new File( UberEnvironment.getLogFile( "cvt-host-engine-results.xml" ) );
      XmlContent xml = results.toXml();
      try {
        // Rebuilds results from the XML and discards the object. Its only effect is the check: if
        // parsing throws CvtEngineResultsException, the write below is skipped and the error is
        // logged.
        CvtEngineResults.getInstance(xml);
        FileUtil.writeToDisk(dest, xml);
        infof("CVT Engine Results saved to %s", dest );
      } catch (CvtEngineResultsException | FileUtil.FileUtilException e) {
        errorf(e, "Unable to write out CVT Engine Results file %s", dest);
      }
    }
  }
}
