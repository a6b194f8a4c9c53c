/*
 * Base service that owns a single test-case runner and presents it as a service API. init() asks
 * the subclass for the runner through createTestCaseRunner(), registers this service as its
 * listener and starts it on its own thread. From then on the protected methods hand each call
 * straight to the runner. The reportX and stateChanged methods pass each event on to every
 * registered listener. The inner API skeleton turns each public API call into the matching
 * protected method here. Because testCaseRunner is only set in init(), the delegating methods,
 * shutdown() and threadDied() all need init() to have run first.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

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
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.TestSessionType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.UpdateResult;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.cvt.engine.services.types.TestCaseUniverseRunnerServiceListener;
import com.caldanix.cvt.engine.services.types.TestSessionSummary;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;

import java.util.Calendar;
import java.util.Collection;

import uber.prime.threads.LongRunningThread;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.GUID;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public abstract class EgmTestCaseUniverseRunnerServiceSkeleton<T extends CvtEgmPlatformServiceConfig> extends CvtEgmPlatformService<T, EgmTestCaseUniverseRunnerServiceApi> implements LongRunningThread.LongRunningThreadListener {
    /**
     * Listeners notified by the report methods, stateChanged and shouldWeStopViaListener. They are
     * added and removed only through addListener/removeListener, which the API skeleton exposes.
     */
    private final Collection<TestCaseUniverseRunnerServiceListener> listeners = CollectionUtil.newArrayList("listeners");
    /**
     * Created once in init() by the subclass factory. Nearly every method here dereferences it, so
     * it must not be used before init().
     */
    private EgmTestCaseUniverseRunnerSkeleton testCaseRunner;

    protected EgmTestCaseUniverseRunnerServiceSkeleton(final T config) {
        super(config);
    }

    protected EgmTestCaseUniverseRunnerServiceSkeleton(final T config, final String title) {
        super(config, title);
    }

    /**
     * super.init() runs before the runner is created, so the base service is ready by the time the
     * subclass factory is called.
     */
    @Override
    public void init() {
        super.init();

        testCaseRunner = createTestCaseRunner();

        // Fails fast if the subclass factory returns null, instead of failing later on the first
        // delegated call.
        ValidateUtils.notNull(testCaseRunner, "The derived class failed to properly implement createTestCaseRunner method.");
        // The listener is attached before the thread starts, so callbacks from the running runner,
        // such as threadDied, have a target.
        testCaseRunner.setListener(this);
        ThreadManagerUtil.newInstance(testCaseRunner, "CVT Test Case Runner").start();
    }

    /**
     * Passes the step result to each listener in the collection's iteration order. With no
     * listeners this does nothing.
     */
    public void reportStepResult(final CvtResult result) {
        listeners.forEach(listener -> listener.reportStepResult(result));
    }

    public void reportTestSessionStart(final TestSessionId testSessionId) {
        listeners.forEach(listener -> listener.reportTestSessionStart(testSessionId));
    }

    public void reportTestSessionStop(final CvtEngineResults results, final CvtExceptions exceptions) {
        listeners.forEach(listener -> listener.reportTestSessionStop(results, exceptions));
    }

    /**
     * Returns true at the first listener that asks to stop, and the listeners after it are not
     * queried. With no listeners it returns false. The runner's own flag is kept separate and is
     * read by shouldWeStop().
     */
    public boolean shouldWeStopViaListener() {
        for (final TestCaseUniverseRunnerServiceListener listener : listeners) {
            if (listener.shouldWeStop()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The runner is shut down before the base service, so its thread stops while the service it
     * reports to is still up.
     */
    @Override
    public void shutdown() {
        testCaseRunner.shutdown();
        super.shutdown();
    }

    public void stateChanged(final TestCaseRunnerState newState) {
        listeners.forEach(listener -> listener.stateChanged(newState));
    }

    /**
     * Only a death by uncaught exception marks the runner CRASHED and shuts it down; any other
     * cause of death leaves its state as it was. Afterwards isCrashed() can report the crash
     * through the API.
     */
    public void threadDied(final LongRunningThread thread) {
        if (thread.getCauseOfDeath() == LongRunningThread.CauseOfDeath.UNCAUGHT_EXCEPTION) {
            testCaseRunner.setState(TestCaseRunnerState.CRASHED);
            testCaseRunner.shutdown();
        }
    }

    protected void addListener(final TestCaseUniverseRunnerServiceListener newListener) {
        listeners.add(newListener);
    }

    /**
     * Factory called exactly once from init(). It must return a non-null runner or init() throws.
     */
    protected abstract EgmTestCaseUniverseRunnerSkeleton createTestCaseRunner();

    protected void dutResponse(final DutResponse response) {
        testCaseRunner.dutResponse(response);
    }

    protected Object executeScript(final GroovyScript script) {
        return testCaseRunner.executeScript(script);
    }

    protected Object executeScript(final CaldaNixBinding binding, final GroovyScript script) {
        return testCaseRunner.executeScript(binding, script);
    }

    protected CaldaNixBinding getBinding() {
        return testCaseRunner.getBinding();
    }

    protected CertificationRecord getCertificationRecord() {
        return testCaseRunner.getCertificationRecord();
    }

    protected CvtExceptions getCvtExceptions() {
        return testCaseRunner.getCvtExceptions();
    }

    protected abstract GUID getCvtId();

    protected abstract String getCvtVersion();

    protected EgmSurvey getEgmSurvey() {
        return testCaseRunner.getEgmSurvey();
    }

    protected abstract Endpoint getEndpoint();

    protected CvtEngineResults getEngineResults() {
        return testCaseRunner.getEngineResults();
    }

    protected abstract CvtHostMap getHostMap();

    protected Collection<TestCaseUniverseRunnerServiceListener> getListeners() {
        return listeners;
    }

    protected Calendar getTestSessionDate() {
        return testCaseRunner.getTestSessionDate();
    }

    protected TestSessionId getTestSessionId() {
        return testCaseRunner.getTestSessionId();
    }

    protected TestSessionType getTestSessionType() {
        return testCaseRunner.getTestSessionType();
    }

    protected Universe getUniverse() {
        return testCaseRunner.getUniverse();
    }

    /**
     * Final, so subclasses cannot change how a session is set up. It merges the caller's EGM,
     * summary, template, survey and configurable values with the subclass-supplied CVT version,
     * endpoint and id. getHostMap() is not passed here.
     */
    protected final void initialize(final CvtEgm egm, final TestSessionSummary newTestSessionSummary, final TestSessionTemplate currentTestSessionTemplate, final EgmSurvey egmSurvey, final CvtConfigurableValues configurableValues) {
        testCaseRunner.initialize(egm, newTestSessionSummary, currentTestSessionTemplate, getCvtVersion(), getEndpoint(), getCvtId(), egmSurvey, configurableValues);
    }

    protected void pause() {
        testCaseRunner.pause();
    }

    protected UpdateResult pauseEngine() {
        return testCaseRunner.pauseEngine();
    }

    protected void removeListener(final TestCaseUniverseRunnerServiceListener existingListener) {
        listeners.remove(existingListener);
    }

    protected UpdateResult resumeEngine(final TestSessionType testSessionType) {
        return testCaseRunner.resumeEngine(testSessionType);
    }

    protected void setUniverse(final Universe universe) {
        testCaseRunner.setUniverse(universe);
    }

    protected boolean shouldWeStop() {
        return testCaseRunner.shouldWeStop();
    }

    protected UpdateResult startEngine(final TestSessionType testSessionType) {
        return testCaseRunner.startEngine(testSessionType);
    }

    protected UpdateResult stopEngine() {
        return testCaseRunner.stopEngine();
    }

    /**
     * Package-private, so only classes in this package and the API skeleton, which makes it
     * public, can query the runner's state.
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

    /**
     * Non-static inner class, so each API instance is bound to one service. Every override calls
     * the outer method through EgmTestCaseUniverseRunnerServiceSkeleton.this, so a subclass
     * override of an outer protected method also changes what the API does.
     */
    protected abstract class EgmTestCaseUniverseRunnerServiceApiSkeleton extends CvtEgmPlatformServiceApiSkeleton implements EgmTestCaseUniverseRunnerServiceApi {
        @Override
        public void addListener(final TestCaseUniverseRunnerServiceListener newListener) {
            EgmTestCaseUniverseRunnerServiceSkeleton.this.addListener(newListener);
        }

        @Override
        public void dutResponse(final DutResponse response) {
            EgmTestCaseUniverseRunnerServiceSkeleton.this.dutResponse(response);
        }

        @Override
        public Object executeScript(final GroovyScript script) {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.executeScript(script);
        }

        @Override
        public Object executeScript(final CaldaNixBinding binding, final GroovyScript script) {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.executeScript(binding, script);
        }

        @Override
        public CaldaNixBinding getBinding() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getBinding();
        }

        @Override
        public CertificationRecord getCertificationRecord() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getCertificationRecord();
        }

        @Override
        public CvtExceptions getCvtExceptions() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getCvtExceptions();
        }

        @Override
        public EgmSurvey getEgmSurvey() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getEgmSurvey();
        }

        @Override
        public CvtEngineResults getEngineResults() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getEngineResults();
        }

        @Override
        public Calendar getTestSessionDate() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getTestSessionDate();
        }

        @Override
        public TestSessionId getTestSessionId() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getTestSessionId();
        }

        @Override
        public TestSessionType getTestSessionType() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getTestSessionType();
        }

        @Override
        public Universe getUniverse() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.getUniverse();
        }

        /**
         * Calls the final outer initialize, which adds the CVT version, endpoint and id that
         * callers of the API do not provide.
         */
        @Override
        public void initialize(final CvtEgm egm, final TestSessionSummary newTestSessionSummary, final TestSessionTemplate currentTestSessionTemplate, final EgmSurvey egmSurvey, final CvtConfigurableValues configurableValues) {
            EgmTestCaseUniverseRunnerServiceSkeleton.this.initialize(egm, newTestSessionSummary, currentTestSessionTemplate, egmSurvey, configurableValues);
        }

        @Override
        public boolean isCrashed() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.isCrashed();
        }

        @Override
        public boolean isIdleState() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.isIdleState();
        }

        @Override
        public boolean isPaused() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.isPaused();
        }

        @Override
        public boolean isTestSessionInProgress() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.isTestSessionInProgress();
        }

        @Override
        public void pause() {
            EgmTestCaseUniverseRunnerServiceSkeleton.this.pause();
        }

        @Override
        public UpdateResult pauseEngine() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.pauseEngine();
        }

        @Override
        public void removeListener(final TestCaseUniverseRunnerServiceListener existingListener) {
            EgmTestCaseUniverseRunnerServiceSkeleton.this.removeListener(existingListener);
        }

        /**
         * The parameter is renamed here but is passed unchanged to the outer resumeEngine.
         */
        @Override
        public UpdateResult resumeEngine(final TestSessionType newTestSessionType) {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.resumeEngine(newTestSessionType);
        }

        @Override
        public void setUniverse(final Universe universe) {
            EgmTestCaseUniverseRunnerServiceSkeleton.this.setUniverse(universe);
        }

        @Override
        public boolean shouldWeStop() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.shouldWeStop();
        }

        @Override
        public UpdateResult startEngine(final TestSessionType newTestSessionType) {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.startEngine(newTestSessionType);
        }

        @Override
        public UpdateResult stopEngine() {
            return EgmTestCaseUniverseRunnerServiceSkeleton.this.stopEngine();
        }
    }
}
