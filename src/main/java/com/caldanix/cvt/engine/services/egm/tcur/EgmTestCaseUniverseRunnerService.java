/*
 * Concrete platform service that hosts the EGM test case universe runner. Its settings come from
 * its config: the runner is built by createTestCaseRunner from the config's schema version and
 * host map, and the CVT id, version, endpoint and host map getters read the config. A private
 * TestCaseRunnerListenerImpl is handed to each runner it creates, and its callbacks for results,
 * session start and stop, state changes and stop checks are passed back into this service's own
 * methods. The API object it exposes adds nothing but a toString to the skeleton API. The
 * annotation declares that this service depends on the service configured by
 * CvtEngineListenerStubJmxServiceConfig.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.jmx.CvtEngineListenerStubJmxServiceConfig;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListenerSkeleton;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.gsa.common.services.PlatformServiceDependency;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

@PlatformServiceDependency(dependentServices = {CvtEngineListenerStubJmxServiceConfig.class})
public final class EgmTestCaseUniverseRunnerService extends EgmTestCaseUniverseRunnerServiceSkeleton<EgmTestCaseUniverseRunnerServiceConfig> {

    /*******************************************************************************************************************
     *
     *                      Inner Classes
     *
     *******************************************************************************************************************/

    private final class EgmTestCaseRunnerListenerImpl extends TestCaseRunnerListenerSkeleton {
        /**
         * Holds no state of its own; each callback is answered by the enclosing service, so all
         * runners share one service's state.
         */
        EgmTestCaseRunnerListenerImpl() {
            super();
        }


        /*******************************************************************************************************************
         *
         *                      Public Methods
         *
         *******************************************************************************************************************/

        @Override   // TestCaseRunnerListenerSkeleton
        public void reportStepResult(final CvtResult result) { EgmTestCaseUniverseRunnerService.this.reportStepResult(result); }

        @Override   // TestCaseRunnerListenerSkeleton
        public void reportTestSessionStart(final TestSessionId testSessionId) { EgmTestCaseUniverseRunnerService.this.reportTestSessionStart(testSessionId); }

        @Override   // TestCaseRunnerListenerSkeleton
        public void reportTestSessionStop(final CvtEngineResults results, final CvtExceptions exceptions) {
            EgmTestCaseUniverseRunnerService.this.reportTestSessionStop(results, exceptions);
        }

        @Override   // TestCaseRunnerListenerSkeleton
        public boolean shouldWeStop() { return EgmTestCaseUniverseRunnerService.this.shouldWeStopViaListener(); }

        @Override   // TestCaseRunnerListenerSkeleton
        public void stateChanged(final TestCaseRunnerState newState) { EgmTestCaseUniverseRunnerService.this.stateChanged(newState); }
    }

    private final class EgmTestCaseUniverseRunnerServiceApiImpl extends EgmTestCaseUniverseRunnerServiceApiSkeleton {
        EgmTestCaseUniverseRunnerServiceApiImpl() {
            super();
        }


        /*******************************************************************************************************************
         *
         *                      Public Methods
         *
         *******************************************************************************************************************/


        @Override   // EgmTestCaseUniverseRunnerServiceSkeleton.EgmTestCaseUniverseRunnerServiceApiSkeleton
        public String toString() { return "EgmTestCaseUniverseRunnerServiceApiImpl()"; }
    }

    /*******************************************************************************************************************
     *
     *                      Instance Variables
     *
     *******************************************************************************************************************/

    private final EgmTestCaseUniverseRunnerServiceApiImpl api;

    // Created once in the constructor and passed to every runner that createTestCaseRunner builds.
    private final EgmTestCaseRunnerListenerImpl listener;

    /*******************************************************************************************************************
     *
     *                      Constructor(s)
     *
     *******************************************************************************************************************/

    @ClassUtil.NewInstanceConstructor
    public EgmTestCaseUniverseRunnerService(final EgmTestCaseUniverseRunnerServiceConfig config) {
        super(config);
        this.api = new EgmTestCaseUniverseRunnerServiceApiImpl();
        // Assigned only after super(config) returns, so createTestCaseRunner sees a non-null
        // listener once construction is done.
        this.listener = new EgmTestCaseRunnerListenerImpl();
    }

    /*******************************************************************************************************************
     *
     *                      Public Methods
     *
     *******************************************************************************************************************/

    @Override
    public EgmTestCaseUniverseRunnerServiceApi getApi() { return this.api; }

    @Override
    public void reportTestSessionStart(final TestSessionId testSessionId) {
        // Defers entirely to the skeleton; the inner listener reaches session start through this
        // method.
        super.reportTestSessionStart(testSessionId);
    }

    @Override
    public void reportTestSessionStop(final CvtEngineResults results, final CvtExceptions exceptions) {
        super.reportTestSessionStop(results, exceptions);
    }

    /*******************************************************************************************************************
     *
     *                      Package Protected Methods
     *
     *******************************************************************************************************************/

    @Override   // EgmTestCaseUniverseRunnerServiceSkeleton<EgmTestCaseUniverseRunnerServiceConfig>
    protected EgmTestCaseUniverseRunnerSkeleton createTestCaseRunner() {
        // Builds a new runner on each call, using the config's schema version and the host map
        // read from the config.
        return new EgmTestCaseUniverseRunner(getConfig().getSchemaVersion(), this.listener, getHostMap());
    }

    @Override
    protected GUID getCvtId() {
        return getConfig().getCvtId();
    }

    @Override
    protected String getCvtVersion() {
        return getConfig().getCvtVersion();
    }

    @Override
    protected Endpoint getEndpoint() {
        return getConfig().getEndpoint();
    }

    @Override
    protected CvtHostMap getHostMap() {
        return getConfig().getHostMap();
    }
}
