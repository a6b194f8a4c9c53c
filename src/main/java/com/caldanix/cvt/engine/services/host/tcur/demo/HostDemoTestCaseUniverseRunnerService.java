/*
 * Platform service that runs host test case universes with the demo runner. createTestCaseRunner
 * builds a HostDemoTestCaseUniverseRunner from the configured schema version and host map and
 * hands it the service's single listener. That listener forwards step results, session start and
 * stop, state changes and stop checks to the matching service methods. The endpoint, CVT ID, CVT
 * version and host map are all read straight from the config, and the annotation declares the
 * CvtEngineListenerStubJmxService config as a dependency.
 */
package com.caldanix.cvt.engine.services.host.tcur.demo;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.jmx.CvtEngineListenerStubJmxServiceConfig;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerServiceApi;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerServiceConfig;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerServiceSkeleton;
import com.caldanix.cvt.engine.services.host.tcur.HostTestCaseUniverseRunnerSkeleton;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListenerSkeleton;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.gsa.common.services.PlatformServiceDependency;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

@PlatformServiceDependency(
        dependentServices = {
            CvtEngineListenerStubJmxServiceConfig.class
        })
public final class HostDemoTestCaseUniverseRunnerService
            extends
                HostTestCaseUniverseRunnerServiceSkeleton<HostTestCaseUniverseRunnerServiceConfig> {

    // Created once per service, so getApi returns this same instance on every call. Its type is an
    // inner class of the skeleton, so it is bound to this service instance.
    private final HostDemoTestCaseUniverseRunnerServiceApiImpl api =
            new HostDemoTestCaseUniverseRunnerServiceApiImpl();
    // One listener serves every runner this service creates, so all of them report into the same
    // service.
    private final HostDemoTestCaseRunnerListenerImpl listener =
            new HostDemoTestCaseRunnerListenerImpl();

    @ClassUtil.NewInstanceConstructor
    public HostDemoTestCaseUniverseRunnerService(final HostTestCaseUniverseRunnerServiceConfig config) {

        super(config);

    }

    @Override
    public HostTestCaseUniverseRunnerServiceApi getApi() {

        return this.api;

    }

    // Each call builds a new runner, taking the schema version from the config and the host map
    // through getHostMap, which also reads the config.
    @Override
    protected HostTestCaseUniverseRunnerSkeleton createTestCaseRunner() {

        return new HostDemoTestCaseUniverseRunner(
                getConfig().getSchemaVersion(), this.listener, getHostMap());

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

    // Pass-throughs from the runner listener to this service.
    private class HostDemoTestCaseRunnerListenerImpl extends TestCaseRunnerListenerSkeleton {

        HostDemoTestCaseRunnerListenerImpl() {

            // Empty.

        }

        @Override
        public void reportStepResult(final CvtResult result) {

            HostDemoTestCaseUniverseRunnerService.this.reportStepResult(result);

        }

        @Override
        public void reportTestSessionStart(final TestSessionId testSessionId) {

            HostDemoTestCaseUniverseRunnerService.this.reportTestSessionStart(testSessionId);

        }

        @Override
        public void reportTestSessionStop(final CvtEngineResults results, final CvtExceptions exceptions) {

            HostDemoTestCaseUniverseRunnerService.this.reportTestSessionStop(results, exceptions);

        }

        /**
         * Delegates to shouldWeStopViaListener rather than to a method of the same name, so the
         * stop decision for listener callers is made by the service.
         */
        @Override
        public boolean shouldWeStop() {

            return HostDemoTestCaseUniverseRunnerService.this.shouldWeStopViaListener();

        }

        @Override
        public void stateChanged(final TestCaseRunnerState newState) {

            HostDemoTestCaseUniverseRunnerService.this.stateChanged(newState);

        }

        /**
         * Fixed text, since the listener holds no fields of its own to show.
         */
        @Override
        public String toString() {

            return "HostDemoTestCaseRunnerListenerImpl()";

        }

    }

    private class HostDemoTestCaseUniverseRunnerServiceApiImpl
            extends
                HostTestCaseUniverseRunnerServiceSkeleton<HostTestCaseUniverseRunnerServiceConfig>
                    .HostTestCaseUniverseRunnerServiceApiSkeleton {

        HostDemoTestCaseUniverseRunnerServiceApiImpl() {

            // Empty.

        }

        @Override
        public String toString() {

            // Fixed text naming the outer service and this inner class; the API object has no
            // fields of its own to show.
            return "HostDemoTestCaseUniverseRunnerService$HostDemoTestCaseUniverseRunnerServiceApiImpl()";

        }

    }

}
