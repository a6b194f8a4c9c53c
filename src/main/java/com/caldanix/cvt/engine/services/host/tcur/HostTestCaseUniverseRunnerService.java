/*
 * Platform service that owns the host test case universe runner. Its settings come from
 * HostTestCaseUniverseRunnerServiceConfig. One API object and one runner listener are created when
 * the service is constructed. Each runner made by createTestCaseRunner gets that same listener,
 * which forwards runner events (step results, session start and stop, state changes, stop checks)
 * to the service's own methods. The abstract getters hand the skeleton the CVT id, version,
 * endpoint and host map from the config.
 */
package com.caldanix.cvt.engine.services.host.tcur;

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

/**
 * Declares the CVT engine listener JMX stub service as a dependency of this service.
 */
@PlatformServiceDependency( dependentServices={ CvtEngineListenerStubJmxServiceConfig.class } )
public final class HostTestCaseUniverseRunnerService extends HostTestCaseUniverseRunnerServiceSkeleton<HostTestCaseUniverseRunnerServiceConfig> {

  private final HostTestCaseUniverseRunnerServiceApiImpl api;
  // Shared by every runner this service creates, so all runner events flow back through this one
  // object.
  private final HostTestCaseRunnerListenerImpl listener;

  @ClassUtil.NewInstanceConstructor
  public HostTestCaseUniverseRunnerService(final HostTestCaseUniverseRunnerServiceConfig config) {
    super(config);

    this.api = new HostTestCaseUniverseRunnerServiceApiImpl();
    this.listener = new HostTestCaseRunnerListenerImpl();
  }

  @Override
  public HostTestCaseUniverseRunnerServiceApi getApi() {
    return api;
  }

  @Override
  protected HostTestCaseUniverseRunnerSkeleton createTestCaseRunner() {
    // Builds a new runner on each call, using the configured schema version, the shared listener
    // and the host map.
    return new HostTestCaseUniverseRunner( getConfig().getSchemaVersion(), listener, getHostMap() );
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

  // Adds nothing to the skeleton's behaviour except a fixed toString.
  private class HostTestCaseUniverseRunnerServiceApiImpl extends HostTestCaseUniverseRunnerServiceApiSkeleton {
    HostTestCaseUniverseRunnerServiceApiImpl() {
    }

    @Override
    public String toString() {
      return "HostTestCaseUniverseRunnerService$HostTestCaseUniverseRunnerServiceApiImpl()";
    }
  }

  private class HostTestCaseRunnerListenerImpl extends TestCaseRunnerListenerSkeleton {
    HostTestCaseRunnerListenerImpl() {
    }

    @Override
    public void reportStepResult(final CvtResult result) {
      HostTestCaseUniverseRunnerService.this.reportStepResult( result );
    }

    @Override
    public void reportTestSessionStart(final TestSessionId testSessionId) {
      HostTestCaseUniverseRunnerService.this.reportTestSessionStart( testSessionId );
    }

    @Override
    public void reportTestSessionStop(final CvtEngineResults results, final CvtExceptions exceptions) {
      HostTestCaseUniverseRunnerService.this.reportTestSessionStop( results, exceptions );
    }

    @Override
    public boolean shouldWeStop() {
      // A stop check from the runner is answered by the service's shouldWeStopViaListener rather
      // than by a method named shouldWeStop.
      return HostTestCaseUniverseRunnerService.this.shouldWeStopViaListener();
    }

    @Override
    public void stateChanged(final TestCaseRunnerState newState) {
      HostTestCaseUniverseRunnerService.this.stateChanged( newState );
    }

    @Override
    public String toString() {
      return "HostTestCaseRunnerListenerImpl()";
    }
  }
}
