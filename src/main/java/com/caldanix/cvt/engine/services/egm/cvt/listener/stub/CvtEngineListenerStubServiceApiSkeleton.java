/*
 * Gives stub listener APIs a base in which every listener callback it overrides throws
 * CvtEngineRuntimeException with the same message, instead of ignoring the call. A concrete stub
 * extends this class and overrides only the callbacks it expects; any other callback the engine
 * makes then fails at the call rather than passing unnoticed. None of these methods declares a
 * throws clause, so the exception must be unchecked and reaches the caller without any
 * compile-time obligation to catch it. Both constructors defer to
 * CvtEngineListenerServiceApiSkeleton, one with no arguments and one passing a ModernLogger.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.stub;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.pusher.TranscriptMessageRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.core.types.TextBlock;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;

/**
 * The Class CvtEngineListenerStubServiceApiSkeleton is the minimum interface for an engine listener. By default this
 * class will throw CvtEngineRuntimeException when using the methods, implement the methods when required.
 */
public abstract class CvtEngineListenerStubServiceApiSkeleton extends CvtEngineListenerServiceApiSkeleton
    implements CvtEngineListenerStubServiceApi {

  // Constructors

  /**
   * Instantiates a new cvt engine listener stub service api skeleton.
   */
  protected CvtEngineListenerStubServiceApiSkeleton() {
    // Used when the subclass supplies no logger; only the parent's no-argument constructor runs.
    super();
  }

  /**
   * Instantiates a new cvt engine listener stub service api skeleton.
   *
   * @param logger the logger
   */
  protected CvtEngineListenerStubServiceApiSkeleton(final ModernLogger logger) {
    // Hands the given logger to the parent unchanged; this class itself never logs, since every
    // override below throws instead.
    super(logger);
  }

  // Overridden Methods - CvtEngineListenerServiceApi

  @Override
  @SuppressWarnings("unused")
  public void changeToScreen(final String screenName, final CvtScreenInfo screenInfo) {
    // No work is done before throwing, so no screen state is touched when an unexpected
    // changeToScreen arrives.
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void clearLongOperationStatus() {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * dutComplete and dutRequest throw independently; overriding one does not make the other usable.
   */
  @Override
  @SuppressWarnings("unused")
  public void dutComplete(final DutRequest request, final DutOutcome outcome) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void dutRequest(final DutRequest request) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void gatVerificationUpdate(final CvtEgmEngineListenerServiceApi.GatVerificationUpdate info) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void hourGlassHide() {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * The hour-glass trio of show, update and hide all throw, so a stub that overrides show must
   * also override update and hide if the engine will call them.
   */
  @Override
  @SuppressWarnings("unused")
  public void hourGlassShow(final String title, final String content, final int max) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void hourGlassUpdate(final String content, final int current, final int max) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * Transcript posts are rejected too, so a stub that receives transcript messages must override
   * post.
   */
  @Override
  @SuppressWarnings("unused")
  public void post(final TranscriptMessageRequest request) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void reportHostConnectionProblem(final String url, final EgmId egmId, final HostId expectedHostId,
                                          final HostId reportedHostId) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * A failure report sent to a stub that has not overridden this method surfaces as this exception
   * rather than as the reported failure.
   */
  @Override
  @SuppressWarnings("unused")
  public void reportTestSessionFailure(final TestCaseId testCaseId, final GUID stepId) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * Like the others, this throws before percent or message is examined, so no range check on
   * percent applies here.
   */
  @Override
  public void securityOperationUpdate(final String ticket, final int percent, final String message) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void setCommConfigUpdate(final CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info) {
    throw new CvtEngineRuntimeException("This method should never be called");

  }

  /**
   * Because this throws, no UpdateResult is produced; a caller waiting on a dialog answer gets the
   * exception instead of a default result, unlike the logging variant, which returns a fresh
   * UpdateResult.
   */
  @Override
  @SuppressWarnings("unused")
  public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * This three-argument overload is independent of the two-argument one, so overriding one leaves
   * the other throwing.
   */
  @Override
  @SuppressWarnings("unused")
  public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content,
                                                             final String buttonText) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * The GUID and String overloads of stepEnd throw separately; a stub must override whichever form
   * its engine uses, or both.
   */
  @Override
  @SuppressWarnings("unused")
  public void stepEnd(final GUID stepId) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void stepEnd(final String stepId) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void stepResult(final CvtResult result) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * stepStart likewise has separate GUID and String forms that each need overriding.
   */
  @Override
  @SuppressWarnings("unused")
  public void stepStart(final GUID stepId, final String description) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void stepStart(final String stepId, final String description) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void stepUpdate(final String message) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void testCaseEnd(final TestCaseId testCaseId, final TestOutcome testOutcome) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * The two testCaseStart overloads, one with plain strings and one with typed ids plus
   * currentTestCase and totalTestCases counters, throw independently of testCaseEnd above.
   */
  @Override
  @SuppressWarnings("unused")
  public void testCaseStart(final String testCaseId, final String description, final String functionalGroupName,
                            final String deviceId) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void testCaseStart(final TestCaseId testCaseId, final String description, final String gsaClass,
                            final FunctionalGroupCode functionalGroupCode, final String functionalGroupName,
                            final DeviceId deviceId, final int currentTestCase, final int totalTestCases) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * testSessionStart and testSessionStop both throw, so a stub that tracks sessions needs to
   * override the pair.
   */
  @Override
  @SuppressWarnings("unused")
  public void testSessionStart(final TestSessionId testSessionId) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void testSessionStop(final TestSessionId testSessionId) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * The update callbacks for buttons, item, long-operation status, object and progress bar all
   * throw, so a screen-updating stub must override each one it receives.
   */
  @Override
  @SuppressWarnings("unused")
  public void updateButtons(final String screenName, final boolean nextEnabled, final boolean prevEnabled) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void updateItem(final String screenName, final GUID id, final CvtItemState itemState, final TextBlock textBlock) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void updateLongOperationStatus(final String status) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  @Override
  @SuppressWarnings("unused")
  public void updateObject(final String screenName, final CvtEgmEngineListenerServiceApi.Operation operation,
                           final CvtObject newData) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }

  /**
   * Last of the overrides; no values such as current or max are checked, and the call fails
   * outright.
   */
  @Override
  @SuppressWarnings("unused")
  public void updateProgressBar(final int current, final int max, final String message) {
    throw new CvtEngineRuntimeException("This method should never be called");
  }
}
