/*
 * Declares a JMX MXBean management interface for the engine listener callbacks, with every
 * parameter and return value reduced to strings, primitives or JSON text so that they map to JMX
 * open types. Structured values such as DUT requests, test case data and screen objects appear
 * here as strings, and host ids as ints.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener;

public interface CvtEngineListenerServiceApiMXBean
{
	void changeToScreen( String screenName, String screenContent, String screenObjectJson );

	void clearLongOperationStatus( );

	void dutComplete( String dutRequestJson, String dutOutcome, String disposition );

	void dutRequest( String dutRequest, String disposition );

	void gatVerificationUpdate( String updateInfoJson );

	void hourGlassHide( );

	void hourGlassShow( String title, String content, int delayMs );

	void hourGlassUpdate( String content, int currentProgress, int totalProgress );

	void postTranscriptMessage( String json );

	void reportHostConnectionProblem( String targetUrl, String egmId, int expectedTargetHostId, int actualTargetHostId );

	void reportTestSessionFailure( String testCaseId, String nextStepId );

	void securityOperationUpdate( String currentStep, int percentDone, String message );

	void setCommConfigUpdate( String updateInfoJson );

	/**
	 * Returns the dialog result as a String rather than as an UpdateResult object.
	 */
	String showModalDialogBox( String title, String content );

	String showModalDialogBox( String title, String content, String okButtonText );

	void stepEnd( String json );

	/**
	 * stepEnd2 and stepStart2 have the same all-string signatures as stepEnd and stepStart, so
	 * only their distinct names keep each pair from clashing.
	 */
	void stepEnd2( String guid );

	void stepResult( String json );

	void stepStart( String guidFull, String stepNum );

	void stepStart2( String guid, String stepNum );

	void stepUpdate( String message );

	void testCaseEnd( String json, String outcomeJson );

	void testCaseStart( String json, String guid, String functionalGroupCode, String gsaClass );

	/**
	 * Overloads the four-string testCaseStart by parameter count, so the two are told apart by
	 * signature.
	 */
	void testCaseStart( String json, String guid, String functionalGroupCode, String description, String gsaClass, long deviceId, int testNum,
		int totalTestCases );

	void testSessionStart( String json );

	void testSessionStop( String json );

	void updateButtons( String json, boolean enableNext, boolean enablePrev );

	void updateItem( String horizontalScrollable, String objectName, String id, String horizontalScroll );

	void updateLongOperationStatus( String message );

	void updateObject( String horizontalScrollable, String objectName, String action, String objectData );

	void updateProgressBar( int currentProgress, int totalProgress, String message );
}
