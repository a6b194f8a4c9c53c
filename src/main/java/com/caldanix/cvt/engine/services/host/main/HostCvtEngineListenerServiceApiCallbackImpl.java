/*
 * Receives the CVT engine's listener callbacks on the host and mostly writes them to the log. The
 * two DUT callbacks are the only ones that do more: dutComplete, and a dutRequest of a type other
 * than instruct-user, build a DutResponse and pass it to the host test case universe runner
 * service, if that service can be found. An instruct-user request is only logged, and this method
 * sends no response for it. updateProgressBar turns a count into a text bar before logging it.
 */
package com.caldanix.cvt.engine.services.host.main;

import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceApiCallbackSkeleton;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.core.types.DeviceId;

import uber.prime.types.GUID;
import uber.prime.types.UberStringBuilder;

/**
 * Gives its own class and a fixed service name to the skeleton. Every override below is a callback
 * from the engine side.
 */
class HostCvtEngineListenerServiceApiCallbackImpl extends CvtEngineListenerServiceApiCallbackSkeleton {

  HostCvtEngineListenerServiceApiCallbackImpl() {
    super( HostCvtEngineListenerServiceApiCallbackImpl.class, "host-cvt-engine-listener-service-api-callback" );
  }

  @Override
  public void clearLongOperationStatus() {
    infof("Clear Long Operation Status");
  }

  @Override
  public void dutComplete(final DutRequest request, final DutOutcome outcome) {
    infof("XXX DUT Complete");
    infof("    request: %s", request);
    infof("    outcome: %s", outcome);
    // The response carries the request's ticket and name back together with the outcome the engine
    // reported.
    DutResponse response = new DutResponse( request.getTicket(), request.getName(), outcome );
    // getServiceApi yields an Optional. If no runner service is available, ifPresent skips the
    // call, and the response is dropped without any error being logged.
    PlatformServicesManagerFactoryImpl.getServiceApi( HostTestCaseUniverseRunnerServiceApi.class, true ).ifPresent( api -> api.dutResponse( response ) );
  }

  @Override
  public void dutRequest(final DutRequest request) {

    infof("XXX DUT Request");
    infof("    request: %s", request);

    // Only DutInstructUserRequest is handled here. Its text is logged inside a banner, and no
    // response is sent from this method.
    if( request instanceof DutInstructUserRequest ) {
      DutInstructUserRequest dutRequest = (DutInstructUserRequest) request;
      infof("" );
      infof("==========================================================" );
      infof("DUT: Instruct User" );
      infof("==========================================================" );
      infof("" );
      infof("Instruction: %s", dutRequest.getText() );
      infof("" );
    } else {
      // Every other request type is answered with CANCEL right away, so the runner gets a reply
      // even though this host cannot carry out the request.
      errorf("We got a DUT we don't support: %s", request.getClass() );
      DutResponse response = new DutResponse( request.getTicket(), request.getName(), DutOutcome.CANCEL );
      PlatformServicesManagerFactoryImpl.getServiceApi( HostTestCaseUniverseRunnerServiceApi.class, true ).ifPresent( api -> api.dutResponse( response ) );
    }
  }


  @Override
  public void reportTestSessionFailure(final TestCaseId testCaseId, final GUID stepId) {
    infof("XXX Report Test Session Failure");
    infof("    testCaseId: %s", testCaseId );
    infof("    stepId    : %s", stepId );
  }

  @Override
  public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content) {
    infof("XXX Show Dialog Box");
    infof("    title  : %s", title );
    infof("    content: %s", content );
    return new CvtEngineServiceApi.UpdateResult(); // TBD - fill this in with something that makes sense
  }

  @Override
  public void stepEnd(final GUID id) {
    infof("Step End: [%s]", id );
  }

  @Override
  public void stepEnd(final String id) {
    infof("Step End: [%s]", id );
  }

  @Override
  public void stepResult(final CvtResult result) {
    infof("Step Result: %s", result );
  }

  @Override
  public void stepStart(final GUID id, final String description) {
    infof("Start Step: [%s] %s", id, description );
  }

  @Override
  public void stepStart(final String id, final String description) {
    infof("Start Step: [%s] %s", id, description );
  }

  @Override
  public void stepUpdate(final String message) {
    infof("Update Step: %s", message );
  }

  @Override
  public void testCaseEnd(final TestCaseId testCaseId, final TestOutcome testOutcome) {
    infof("End Test Case: [%s] %s", testCaseId, testOutcome );
  }

  @Override
  public void testCaseStart(
      final String testCaseId,
      final String description,
      final String functionalGroupName,
      final String deviceId)  {

    infof("Test Case Start" );
    infof("    testCaseId         : %s", testCaseId );
    infof("    description        : %s", description );
    infof("    functionalGroupName: %s", functionalGroupName );
    infof("    deviceId           : %s", deviceId );
  }

	@Override
	public void testCaseStart(
	    final TestCaseId testCaseId,
			final String description,
			final String gsaClass,
			final FunctionalGroupCode functionalGroupCode,
			final String functionalGroupName,
			final DeviceId deviceId,
			final int currentTestCase,
			final int totalTestCases) {

	  infof("Test Case Start");
	  infof("    testCaseId         : %s", testCaseId );
    infof("    description        : %s", description );
    infof("    gsaClass           : %s", gsaClass );
    infof("    functionalGroupCode: %s", functionalGroupCode );
    infof("    deviceId           : %s", deviceId );
    infof("    currentTestCase    : %s", currentTestCase );
    infof("    totalTestCases     : %s", totalTestCases );
  }

	@Override
	public void testSessionStart(final TestSessionId testSessionId) {
	  infof("Test Session Start: [%s]", testSessionId );

	}

  @Override
	public void testSessionStop(final TestSessionId testSessionId) {
	  infof("Test Session Stop: [%s]", testSessionId );
	}

  @Override
	public void updateLongOperationStatus(final String status) {
	  infof("Update Long Operation Status : %s", status );
	}

  /**
   * Draws one '*' for each completed unit and one '.' for each remaining unit. For example,
   * current=3 and max=5 gives "[***..] message". If current is greater than max, the second loop
   * does not run: current=7 and max=5 gives seven stars and no dots. A current of zero or less
   * draws no stars.
   */
  @Override
	public void updateProgressBar(final int current, final int max, final String message) {

	  UberStringBuilder buffer = new UberStringBuilder();
	  buffer.append( "[" );
	  for( int i = 0; i < current; i++ ) {
	    buffer.append( "*" );
	  }
	  for( int i = 0; i < (max-current); i++ ) {
	    buffer.append( "." );
	  }
	  buffer.append( "]" );
	  infof("%s %s", buffer, message );
	}

}
