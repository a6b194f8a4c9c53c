/*
 * Provides an engine listener service whose API answers each callback it overrides by writing only
 * an info log line tagged [FAKE], with no screen, transcript or test state changed. The service
 * builds one private API object in its constructor and hands that same instance to both getApi and
 * JMX. init publishes it as an MBean after the base service initialises, and shutdown unpublishes
 * it before the base service shuts down. JMX failures are logged, not thrown, so both lifecycle
 * calls still complete. The two modal dialog methods return a fresh default UpdateResult because
 * their signatures require a value.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.fake;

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
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.core.types.TextBlock;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jmx.JMXUtil;
import uber.prime.utils.jmx.JMXUtilException;

public class CvtEngineListenerServiceFake
    extends CvtEngineListenerServiceSkeleton<CvtEngineListenerServiceFakeConfig, CvtEgmEngineListenerServiceApi> {

  /**
   * The JMX name to publish the engine listener api under.
   */
  private static final String JMX_INTERFACE_NAME = "com.caldanix:Thing=CVT Engine Listener,Type=Api";
  /**
   * Created once in the constructor and never reassigned, so the object returned by getApi and the
   * one registered under JMX_INTERFACE_NAME are the same instance.
   */
  private final CvtEngineListenerApiImpl api;

  // Constructor

  /**
   * Instantiates a new cvt engine listener service fake.
   *
   * @param config the config
   */
  @ClassUtil.NewInstanceConstructor
  public CvtEngineListenerServiceFake(final CvtEngineListenerServiceFakeConfig config) {
    super(config);
    // Until this line runs api is null, so getApi only yields the listener once construction has
    // finished.
    api = new CvtEngineListenerApiImpl();
  }

  // Overrides - CvtEngineListenerServiceSkeleton

  @Override
  public CvtEgmEngineListenerServiceApi getApi() {
    return api;
  }

  // Overrides - CvtEgmPlatformService

  @Override
  public void init() {
    // The base init runs first so the MBean is only published once the service itself is
    // initialised.
    super.init();
    try {
      JMXUtil.publish(JMX_INTERFACE_NAME, api);
    } catch (final JMXUtilException e) {
      // A failed publish is logged with the MBean name and swallowed, so init still returns
      // normally and the API stays reachable in-process through getApi, just not over JMX.
      errorf(e, "Unable to publish MBean %s", JMX_INTERFACE_NAME);
    }
  }

  @Override
  public void shutdown() {
    // Unpublishing comes before the base shutdown, the reverse of init, so the API leaves JMX
    // before the service beneath it is torn down.
    try {
      JMXUtil.unpublish(JMX_INTERFACE_NAME);
    } catch (final JMXUtilException e) {
      // As in init, a failure is only logged, which guarantees super.shutdown() below still runs.
      errorf(e, "Unable to unpublish MBean %s", JMX_INTERFACE_NAME);
    }
    super.shutdown();
  }

  /**
   * Non-static inner class so each callback can log through the enclosing service's infof; it
   * keeps no state between calls, so callbacks may arrive in any order.
   */
  private class CvtEngineListenerApiImpl extends CvtEngineListenerServiceApiSkeleton {

    // Constructor

    CvtEngineListenerApiImpl() {
    }

    @Override
    public void changeToScreen(final String screenName, final CvtScreenInfo screenInfo) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Change Screen: %s", screenName);
    }

    @Override
    public void clearLongOperationStatus() {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Clear Long Operation Status");
    }

    @Override
    public void hourGlassHide() {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Hide Hour Glass");
    }

    @Override
    public void hourGlassShow(final String title, final String content, final int max) {
      // Only content and max are logged; title is accepted but not written.
      CvtEngineListenerServiceFake.this.infof("[FAKE] Show Hour Glass: %s [%d]", content, max);
    }

    @Override
    public void hourGlassUpdate(final String content, final int current, final int max) {
      // Logs a fixed message; content, current and max are not included.
      CvtEngineListenerServiceFake.this.infof("[FAKE] Hour Glass Update");
    }

    @Override
    public void post(final TranscriptMessageRequest request) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Post Transcript Message: %s", request);
    }

    @Override
    public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Show Modal Dialog Box: %s", title);
      // Returns a newly constructed UpdateResult with whatever defaults its no-argument
      // constructor sets, since no dialog is shown and no user answer exists.
      return new CvtEngineServiceApi.UpdateResult();
    }

    @Override
    public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content,
                                                               final String buttonText) {
      // Same behaviour as the two-argument form; content and buttonText are not logged.
      CvtEngineListenerServiceFake.this.infof("[FAKE] Show Modal Dialog Box: %s", title);
      return new CvtEngineServiceApi.UpdateResult();
    }

    @Override
    public void updateButtons(final String screenName, final boolean nextEnabled, final boolean prevEnabled) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Update Buttons: %s", screenName);
    }

    @Override
    public void updateItem(final String screenName, final GUID id, final CvtItemState ok, final TextBlock textBlock) {
      // Logs only the screen name; the item id, state and text block are dropped.
      CvtEngineListenerServiceFake.this.infof("[FAKE] Update Data: %s", screenName);
    }

    @Override
    public void updateLongOperationStatus(final String status) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Update Long Operation Status: %s", status);
    }

    @Override
    public void updateObject(final String screenName, final CvtEgmEngineListenerServiceApi.Operation operation,
                             final CvtObject newData) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Update Object: %s", screenName);
    }

    @Override
    public void updateProgressBar(final int current, final int max, final String message) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Update Progress Bar: %d, %d, %s", current, max, message);
    }

    @Override
    public void securityOperationUpdate(final String ticket, final int percent, final String message) {
      // Ticket, percent and message are not logged.
      CvtEngineListenerServiceFake.this.infof("[FAKE] Security Operation Update");
    }

    @Override
    public void gatVerificationUpdate(final CvtEgmEngineListenerServiceApi.GatVerificationUpdate info) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] GAT Verification Update");
    }

    @Override
    public void setCommConfigUpdate(final CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Set Comm Config Update");
    }

    @Override
    public void dutComplete(final DutRequest request, final DutOutcome outcome) {
      // Logs the request only; the outcome argument is not written, so the line reads DUT Outcome
      // followed by the request.
      CvtEngineListenerServiceFake.this.infof("[FAKE] DUT Outcome: %s", request);
    }

    @Override
    public void dutRequest(final DutRequest request) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] DUT Request: %s", request);
    }

    @Override
    public void reportHostConnectionProblem(final String url, final EgmId egmId, final HostId expectedHostId,
                                            final HostId reportedHostId) {
      // Logs a fixed message without the URL, EGM id or either host id.
      CvtEngineListenerServiceFake.this.infof("[FAKE] Report Host Connection Problem");
    }

    @Override
    public void reportTestSessionFailure(final TestCaseId testCaseId, final GUID stepId) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Report Test Session Failure: %s, %s", testCaseId, stepId);
    }

    /**
     * The GUID and String overloads of stepEnd, like those of stepStart, use the same format, so
     * the log line does not reveal which overload was called.
     */
    @Override
    public void stepEnd(final GUID id) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Step End: %s", id);
    }

    @Override
    public void stepEnd(final String id) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Step End: %s", id);
    }

    @Override
    public void stepResult(final CvtResult result) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Step Result: %s", result);
    }

    @Override
    public void stepStart(final GUID id, final String description) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Step Start: %s [%s]", id, description);
    }

    @Override
    public void stepStart(final String id, final String description) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Step Start: %s [%s]", id, description);
    }

    @Override
    public void stepUpdate(final String message) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Step Update: %s", message);
    }

    @Override
    public void testCaseEnd(final TestCaseId testCaseId, final TestOutcome testOutcome) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Test Case End: %s [%s]", testCaseId, testOutcome);
    }

    @Override
    public void testCaseStart(final String testCaseId, final String description, final String functionalGroupName, final String deviceId) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Test Case Start: %s", testCaseId);
    }

    /**
     * This richer overload logs only testCaseId; the class, functional group, device and the
     * currentTestCase/totalTestCases counters are not recorded.
     */
    @Override
    public void testCaseStart(final TestCaseId testCaseId, final String description, final String gsaClass, final FunctionalGroupCode functionalGroupCode, final String functionalGroupName, final DeviceId deviceId, final int currentTestCase,
                              final int totalTestCases) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Test Case Start: %s", testCaseId);
    }

    @Override
    public void testSessionStart(final TestSessionId testSessionId) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Test Session Start - %s", testSessionId);
    }

    @Override
    public void testSessionStop(final TestSessionId testSessionId) {
      CvtEngineListenerServiceFake.this.infof("[FAKE] Test Session Stop - %s", testSessionId);
    }
  }
}
