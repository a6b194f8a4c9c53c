/*
 * Exposes the demo test case universe runner as a platform service whose settings come from its
 * config object. createTestCaseRunner builds a DemoEgmTestCaseUniverseRunner with the configured
 * schema version and host map, and the CVT id, version and endpoint getters read the same config.
 * The runner reports back through one listener owned by the service, which forwards step results,
 * stop checks and state changes to the service's own methods. The annotation names the JMX engine
 * listener stub service config as a service this one depends on.
 */
package com.caldanix.cvt.engine.services.egm.tcur.demo;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.jmx.CvtEngineListenerStubJmxServiceConfig;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerServiceApi;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerServiceSkeleton;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerSkeleton;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerListenerSkeleton;
import com.caldanix.cvt.engine.services.types.TestCaseRunnerState;
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

@PlatformServiceDependency(dependentServices = {
        CvtEngineListenerStubJmxServiceConfig.class
})
public final class EgmTestCaseUniverseRunnerServiceDemo
        extends EgmTestCaseUniverseRunnerServiceSkeleton<EgmTestCaseUniverseRunnerServiceDemoConfig> {

    // The API object returned by getApi adds nothing to its skeleton except a fixed toString.
    private final EgmTestCaseUniverseRunnerServiceApiImpl api = new EgmTestCaseUniverseRunnerServiceApiImpl();

    // One listener instance is shared by every runner this service creates.
    private final EgmTestCaseRunnerListenerImpl listener = new EgmTestCaseRunnerListenerImpl();

    // Marked with ClassUtil.NewInstanceConstructor. The config is passed straight to the skeleton,
    // where the getters below read it back.
    @ClassUtil.NewInstanceConstructor
    public EgmTestCaseUniverseRunnerServiceDemo(final EgmTestCaseUniverseRunnerServiceDemoConfig config) {
        super(config);
    }

    @Override
    public EgmTestCaseUniverseRunnerServiceApi getApi() {
        return this.api;
    }

    // init and shutdown only delegate, adding nothing to the skeleton's behavior.
    @Override
    public void init() {
        super.init();
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }

    // Each call builds a new runner wired to this service's schema version, shared listener and
    // host map.
    @Override
    protected EgmTestCaseUniverseRunnerSkeleton createTestCaseRunner() {
        return new DemoEgmTestCaseUniverseRunner(this.getSchemaVersion(), this.listener, this.getHostMap());
    }

    @Override
    protected GUID getCvtId() {
        return this.getConfig().getCvtId();
    }

    @Override
    protected String getCvtVersion() {
        return this.getConfig().getCvtVersion();
    }

    @Override
    protected Endpoint getEndpoint() {
        return this.getConfig().getEndpoint();
    }

    @Override
    protected CvtHostMap getHostMap() {
        return this.getConfig().getHostMap();
    }

    protected G2SSchemaVersion getSchemaVersion() {
        return this.getConfig().getSchemaVersion();
    }

    // Bridges runner callbacks to the enclosing service, so its reportStepResult,
    // shouldWeStopViaListener and stateChanged methods handle what the runner reports.
    private class EgmTestCaseRunnerListenerImpl extends TestCaseRunnerListenerSkeleton {

        @Override
        public void reportStepResult(final CvtResult result) {
            EgmTestCaseUniverseRunnerServiceDemo.this.reportStepResult(result);
        }

        /**
         * The stop decision is delegated to shouldWeStopViaListener, so the runner gets its answer
         * from the service.
         */
        @Override
        public boolean shouldWeStop() {
            return EgmTestCaseUniverseRunnerServiceDemo.this.shouldWeStopViaListener();
        }

        @Override
        public void stateChanged(final TestCaseRunnerState newState) {
            EgmTestCaseUniverseRunnerServiceDemo.this.stateChanged(newState);
        }
    }

    private class EgmTestCaseUniverseRunnerServiceApiImpl extends EgmTestCaseUniverseRunnerServiceApiSkeleton {

        EgmTestCaseUniverseRunnerServiceApiImpl() {
            // Nothing needed here
        }

        @Override
        public String toString() {
            return "EgmTestCaseUniverseRunnerServiceApiImpl()";
        }

    }
}
