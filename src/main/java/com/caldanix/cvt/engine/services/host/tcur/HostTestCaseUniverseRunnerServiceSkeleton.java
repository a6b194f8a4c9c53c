/*
 * Provides the abstract host-side service that owns a test case universe runner and exposes it to
 * clients. init() builds the runner through the subclass's createTestCaseRunner(), registers this
 * service as its listener and starts it on its own thread. From then on almost every method simply
 * forwards to that runner. Runner events such as step results, session start and stop, and state
 * changes pass through this class to the single listener installed by addListener. The inner API
 * skeleton forwards each public call to the matching method here, so calls go API to service to
 * runner, and init() must have run before any of them.
 */
package com.caldanix.cvt.engine.services.host.tcur;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CertificationRecord;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.host.CvtHostPlatformService;
import com.caldanix.cvt.engine.services.host.CvtHostPlatformServiceConfig;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestCaseUniverseRunnerServiceListener;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;

import java.util.Calendar;

import uber.prime.threads.LongRunningThread;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.ValidateUtils;

/**
 * Subclasses supply the runner and the host identity values (id, version, endpoint, host map).
 * This class also listens for the death of long-running threads, so that a crash can be recorded
 * on the runner.
 */
public abstract class HostTestCaseUniverseRunnerServiceSkeleton<T extends CvtHostPlatformServiceConfig>
    extends CvtHostPlatformService<T, HostTestCaseUniverseRunnerServiceApi>
    implements LongRunningThread.LongRunningThreadListener {

  // ===============================================================================================
  // Data Members ==================================================================================
  // ===============================================================================================

  private TestCaseUniverseRunnerServiceListener listener = null;

  /**
   * The logic that is the Host side of the TCUR.
   */
  private HostTestCaseUniverseRunnerSkeleton testCaseRunner;

  // ===============================================================================================
  // Constructors ==================================================================================
  // ===============================================================================================

  protected HostTestCaseUniverseRunnerServiceSkeleton(final T config) {
    super(config);
  }

  /**
   * Same as the other constructor, but also hands a title to the base service.
   */
  protected HostTestCaseUniverseRunnerServiceSkeleton(final T config, final String title) {
    super(config, title);
  }

  @Override
  public void init() {
    // The base service is initialized first, before the runner is created and started.
    super.init();

    // The factory is abstract, so the subclass decides the runner type; a null return is rejected
    // just below.
    testCaseRunner = createTestCaseRunner();

    // Failing here keeps testCaseRunner from staying null, since every delegating method in this
    // class dereferences it.
    ValidateUtils.notNull(testCaseRunner,
        "The derived class failed to properly implement createTestCaseRunner method.");

    // The listener is set before the thread is started, so it is already in place when the runner
    // begins running on that thread.
    testCaseRunner.setListener(this);

    // Runs the runner on a new managed thread named "CVT Test Case Runner"; init() does not wait
    // for it.
    ThreadManagerUtil.newInstance(testCaseRunner, "CVT Test Case Runner").start();
  }

  // ===============================================================================================
  // TestCaseUniverseRunnerServiceListener =========================================================
  // ===============================================================================================

  public void reportStepResult(final CvtResult cvtResult) {
    // Each of these callbacks dereferences listener directly, so addListener must have been called
    // before the runner reports anything.
    listener.reportStepResult(cvtResult);
  }

  public void reportTestSessionStart(final TestSessionId testSessionId) {
    listener.reportTestSessionStart(testSessionId);
  }

  public void reportTestSessionStop(final CvtEngineResults cvtEngineResults,
      final CvtExceptions cvtExceptions) {
    listener.reportTestSessionStop(cvtEngineResults, cvtExceptions);
  }

  /**
   * True as soon as either the runner's own flag or the installed listener asks to stop.
   */
  public boolean shouldWeStopViaListener() {
    // stopEngine (the GUI's stop) counts as well, so a wait for the user ends on it.
    return shouldWeStop() || listener.shouldWeStop();
  }

  @Override
  public void shutdown() {
    // The runner is shut down first, with one second given in milliseconds, and only then the base
    // service. This way the runner stops while the service it reports to still exists.
    testCaseRunner.shutdown(UberDuration.C_1_SECOND.asMilliseconds());
    super.shutdown();
  }

  public void stateChanged(final TestCaseRunnerState newState) {
    listener.stateChanged(newState);
  }

  // ===============================================================================================
  // LongRunningThreadListener =====================================================================
  // ===============================================================================================

  public void threadDied(final LongRunningThread longRunningThread) {

    // Only a death by uncaught exception counts as a crash; any other cause of death is ignored
    // here.
    if (longRunningThread.getCauseOfDeath() == LongRunningThread.CauseOfDeath.UNCAUGHT_EXCEPTION) {

      // Record the fact that the underlying thread crashed and shut the runner down.

      testCaseRunner.setState(TestCaseRunnerState.CRASHED);
      testCaseRunner.shutdown();
    }
  }

  // ===============================================================================================
  // Protected Methods =============================================================================
  // ===============================================================================================

  protected void addListener(final TestCaseUniverseRunnerServiceListener listener) {
    // Only one listener is held, so a second call replaces the first.
    this.listener = listener;
  }

  /**
   * Must return a non-null runner; init() calls this once and rejects null.
   */
  protected abstract HostTestCaseUniverseRunnerSkeleton createTestCaseRunner();

  protected void dutResponse(final DutResponse dutResponse) {
    testCaseRunner.dutResponse(dutResponse);
  }

  protected Object executeScript(final GroovyScript groovyScript) {
    return testCaseRunner.executeScript(groovyScript);
  }

  protected Object executeScript(final CaldaNixBinding binding, final GroovyScript groovyScript) {
    return testCaseRunner.executeScript(binding, groovyScript);
  }

  protected CaldaNixBinding getBinding() {
    return testCaseRunner.getBinding();
  }

  /**
   * Returns the certification record held by the test case runner.
   *
   * @return The certification record.
   */
  protected CertificationRecord getCertificationRecord() {
    return testCaseRunner.getCertificationRecord();
  }

  protected CvtExceptions getCvtExceptions() {
    return testCaseRunner.getCvtExceptions();
  }

  /**
   * getCvtId, getCvtVersion and getEndpoint are read only in initialize(), where they are handed
   * to the runner along with the caller's arguments.
   */
  protected abstract GUID getCvtId();

  protected abstract String getCvtVersion();

  protected EgmSurvey getEgmSurvey() {
    return testCaseRunner.getEgmSurvey();
  }

  protected abstract Endpoint getEndpoint();

  /**
   * Returns the engine results held by the test case runner.
   *
   * @return The engine results.
   */
  protected CvtEngineResults getEngineResults() {
    return testCaseRunner.getEngineResults();
  }

  protected abstract CvtHostMap getHostMap();

  protected TestCaseUniverseRunnerServiceListener getListener() {
    return listener;
  }

  protected Calendar getTestSessionDate() {
    return testCaseRunner.getTestSessionDate();
  }

  protected TestSessionId getTestSessionId() {
    return testCaseRunner.getTestSessionId();
  }

  protected CvtEngineServiceApi.TestSessionType getTestSessionType() {
    return testCaseRunner.getTestSessionType();
  }

  /**
   * The universe lives in the runner, not in this service; getUniverse and setUniverse both act on
   * the runner's copy.
   */
  protected Universe getUniverse() {
    return testCaseRunner.getUniverse();
  }

  /**
   * Final, so subclasses cannot change how the session data is combined with this service's own
   * values. The runner receives version, endpoint and id inserted between the template and the
   * survey, an order that differs from this method's parameters.
   */
  protected final void initialize(final CvtEgm cvtEgm,
      final TestSessionSummary testSessionSummary,
      final TestSessionTemplate testSessionTemplate, final EgmSurvey egmSurvey,
      final CvtConfigurableValues cvtConfigurableValues) {
    testCaseRunner.initialize(
        cvtEgm,
        testSessionSummary,
        testSessionTemplate,
        getCvtVersion(),
        getEndpoint(),
        getCvtId(),
        egmSurvey,
        cvtConfigurableValues);
  }

  protected void pause() {
    testCaseRunner.pause();
  }

  protected CvtEngineServiceApi.UpdateResult pauseEngine() {
    return testCaseRunner.pauseEngine();
  }

  protected void removeListener(final TestCaseUniverseRunnerServiceListener listener) {
    this.listener = null;
  }

  protected CvtEngineServiceApi.UpdateResult resumeEngine(
      final CvtEngineServiceApi.TestSessionType testSessionType) {
    return testCaseRunner.resumeEngine(testSessionType);
  }

  protected void setUniverse(final Universe universe) {
    testCaseRunner.setUniverse(universe);
  }

  /**
   * Reports only the runner's stop flag; shouldWeStopViaListener() also consults the listener.
   */
  protected boolean shouldWeStop() {
    return testCaseRunner.shouldWeStop();
  }

  /**
   * Start, pause, resume and stop return the runner's UpdateResult unchanged, so the caller sees
   * the runner's own verdict.
   */
  protected CvtEngineServiceApi.UpdateResult startEngine(
      final CvtEngineServiceApi.TestSessionType testSessionType) {
    return testCaseRunner.startEngine(testSessionType);
  }

  protected CvtEngineServiceApi.UpdateResult stopEngine() {
    return testCaseRunner.stopEngine();
  }

  /**
   * These state queries are package-private here; outside callers reach them through the public
   * API skeleton below.
   */
  boolean isCrashed() {
    return testCaseRunner.isCrashed();
  }

  boolean isIdleState() {
    return testCaseRunner.isIdleState();
  }

  boolean isPaused() {
    return testCaseRunner.isPaused();
  }

  boolean isTestSessionInProgress() {
    return testCaseRunner.isTestSessionInProgress();
  }

  // ===============================================================================================
  // Protected Classes  ============================================================================
  // ===============================================================================================

  protected abstract class HostTestCaseUniverseRunnerServiceApiSkeleton
      extends
      CvtEgmPlatformServiceApiSkeleton
      implements HostTestCaseUniverseRunnerServiceApi {

    /**
     * Every method of this API skeleton calls the outer service's method of the same name through
     * the enclosing instance, and that method in turn calls the runner. Behaviour changes
     * therefore belong in the outer class.
     */
    public void addListener(
        final TestCaseUniverseRunnerServiceListener testCaseUniverseRunnerListenerToBeAdded) {
      HostTestCaseUniverseRunnerServiceSkeleton.this.addListener(testCaseUniverseRunnerListenerToBeAdded);
    }

    public void dutResponse(DutResponse a_DutResponse) {
      HostTestCaseUniverseRunnerServiceSkeleton.this.dutResponse(a_DutResponse);
    }

    public Object executeScript(final GroovyScript groovyScript) {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.executeScript(groovyScript);
    }

    public Object executeScript(CaldaNixBinding aBinding, final GroovyScript groovyScript) {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.executeScript(aBinding, groovyScript);
    }

    public CaldaNixBinding getBinding() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getBinding();
    }

    public CertificationRecord getCertificationRecord() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getCertificationRecord();
    }

    public CvtExceptions getCvtExceptions() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getCvtExceptions();
    }

    public EgmSurvey getEgmSurvey() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getEgmSurvey();
    }

    public CvtEngineResults getEngineResults() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getEngineResults();
    }

    public Calendar getTestSessionDate() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getTestSessionDate();
    }

    public TestSessionId getTestSessionId() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getTestSessionId();
    }

    public CvtEngineServiceApi.TestSessionType getTestSessionType() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getTestSessionType();
    }

    public Universe getUniverse() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.getUniverse();
    }

    public void initialize(CvtEgm a_CvtEgm,
        TestSessionSummary a_TestSessionSummary,
        TestSessionTemplate a_TestSessionTemplate, EgmSurvey a_EgmSurvey,
        CvtConfigurableValues a_CvtConfigurableValues) {
      // Passes the arguments in the same order; the outer initialize() adds the version, endpoint
      // and id.
      HostTestCaseUniverseRunnerServiceSkeleton.this.initialize(a_CvtEgm,
          a_TestSessionSummary,
          a_TestSessionTemplate,
          a_EgmSurvey,
          a_CvtConfigurableValues);
    }

    public boolean isCrashed() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.isCrashed();
    }

    public boolean isIdleState() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.isIdleState();
    }

    public boolean isPaused() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.isPaused();
    }

    public boolean isTestSessionInProgress() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.isTestSessionInProgress();
    }

    public void pause() {
      HostTestCaseUniverseRunnerServiceSkeleton.this.pause();
    }

    public CvtEngineServiceApi.UpdateResult pauseEngine() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.pauseEngine();
    }

    public void removeListener(
        final TestCaseUniverseRunnerServiceListener testCaseUniverseRunnerListenerToBeRemoved) {
      HostTestCaseUniverseRunnerServiceSkeleton.this.removeListener(testCaseUniverseRunnerListenerToBeRemoved);
    }

    public CvtEngineServiceApi.UpdateResult resumeEngine(
        final CvtEngineServiceApi.TestSessionType newTestSessionType) {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.resumeEngine(newTestSessionType);
    }

    public void setUniverse(Universe a_Universe) {
      HostTestCaseUniverseRunnerServiceSkeleton.this.setUniverse(a_Universe);
    }

    /**
     * Exposes only the runner's stop flag, not the combined check in shouldWeStopViaListener().
     */
    public boolean shouldWeStop() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.shouldWeStop();
    }

    public CvtEngineServiceApi.UpdateResult startEngine(
        final CvtEngineServiceApi.TestSessionType newTestSessionType) {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.startEngine(newTestSessionType);
    }

    public CvtEngineServiceApi.UpdateResult stopEngine() {
      return HostTestCaseUniverseRunnerServiceSkeleton.this.stopEngine();
    }

  }

}
