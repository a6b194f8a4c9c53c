/*
 * Asks one EGM to verify a list of its components and streams progress and results to the owning
 * state machine. execute starts a background Worker that runs doExecute off the caller's thread.
 * doExecute looks up and initializes the EGM, enables communications, sends one verify request per
 * entry in the request list, then disables communications. Every status message goes to
 * parent.gatVerificationUpdate, whether it comes from the loop, the final done/failure call, or
 * the asynchronous verificationResult callback that the EGM invokes on this object.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.VerifyState;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.threads.ShortRunningThread;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;
import uber.prime.utils.MathUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Serves as both the driver of a verification run and the callback that receives per-component
 * results. The instance holds no mutable state, so callbacks arriving on other threads only read
 * final fields.
 */
public class GatVerifier extends LoggerProvider implements CvtEgm.GatVerificationResultCallBack {
  private final CvtStateMachine parent;
  private final EgmId egmId;
  private final CvtEngineServiceApi.GatVerificationRequestList requestList;
  private final HostId hostId;
  /**
   * Passed unchanged to every component request through UberDuration.newInstance as that request's
   * time-out.
   */
  private final long timeout;

  public GatVerifier(final CvtStateMachine parent, final HostId hostId, final EgmId egmId, final CvtEngineServiceApi.GatVerificationRequestList request, final long timeout) {
    super(GatVerifier.class, "gat-verifier-" + egmId.getEgmId());
    this.parent = parent;
    this.egmId = egmId;
    this.requestList = request;
    this.hostId = hostId;
    this.timeout = timeout;
  }

  /**
   * Fails fast on missing dependencies before any thread is created, then returns at once. Results
   * reach the caller only through the parent's update method, never through a return value.
   */
  public void execute() {
    ValidateUtils.notNull(parent);
    ValidateUtils.notNull(egmId);
    ValidateUtils.notNull(requestList);
    ValidateUtils.notNull(hostId);

    Worker worker = new Worker(this);
    Thread thread = ThreadManagerUtil.newInstance(worker, "gat-verify-thread");
    thread.start();
  }

  /**
   * Each result is handed to a newly started thread, so the EGM's calling thread is not blocked by
   * the parent's update handling. Because of this, updates for different components may reach the
   * parent in any order.
   */
  @Override
  public void verificationResult(final String componentId,
                                 final VerifyState state,
                                 final String verificationResult) {
    ThreadManagerUtil.newInstance(() -> {
      final CvtEgmEngineListenerServiceApi.GatVerificationUpdate info = new CvtEgmEngineListenerServiceApi.GatVerificationUpdate(
              componentId, state.getFacet(), verificationResult);
      gatVerifyUpdate(info);
    }).start();
  }

  /**
   * Steps run strictly in order, and each step that fails returns early after reporting a failure.
   * A missing EGM stops the run before initialization, and failing to enable communications stops
   * it before any verify request is sent.
   */
  protected void doExecute() {
    infof("GAT verify components.");

    CvtGsaVirtualEgm selectedEgm = (CvtGsaVirtualEgm) getEgm();
    if (selectedEgm == null) {
      failure("Failed to selected EGM %s.", egmId);
      return;
    }
    selectedEgm.initializeEgm();

    // Communications are switched on for the whole batch of requests and switched off once after
    // the loop, rather than once per component.
    TransportAPICallResult transportResult = sendSetCommsState(selectedEgm, true);
    if (transportResult.isError()) {
      failure("Error enabling communications with the EGM (%s).", transportResult.getMessage());
      return;
    }

    G2sDeviceIdentifier device = new DeviceIdentifierImpl(DeviceClass.GAT, hostId);
    for (CvtEngineServiceApi.GatVerificationRequest r : requestList.getList()) {
      CvtEgm.VerifyComponentParams params = new CvtEgm.VerifyComponentParams();

      // Each request's identifier is taken from the current clock in milliseconds, made
      // non-negative through MathUtil.abs.
      params.verificationId(MathUtil.abs(DateUtil.getCurrentTimeMillis()));
      params.setComponentId(r.getComponentId());
      params.algorithm(G2sHashAlgorithm.G2S_SHA256);
      params.salt(r.getSalt());
      // The request offsets are narrowed from long to int here.
      params.startOffset((int) r.getStartOffset());
      params.endOffset((int) r.getEndOffset());
      params.comment("GAT Verifier");
      params.timeOut(UberDuration.newInstance(timeout));

      // When the direct call returns an error, update reports that component as VerifyState.ERROR
      // with the call's message. Other outcomes are not reported here, because this object is
      // passed in as the callback and receives them through verificationResult.
      CvtEgm.VerifyComponentResult result = selectedEgm.verifyComponentDirect(device, params, this);
      update(r.getComponentId(), result);
    }

    transportResult = sendSetCommsState(selectedEgm, false);
    if (transportResult.isError()) {
      failure("Error disabling communications with the EGM (%s).", transportResult.getMessage());
      return;
    }

    done("The GAT verification operation has finished.");
  }

  /**
   * Sends a completion message. It builds the same update type as failure, but passes false where
   * failure passes true.
   */
  protected void done(final String msg, final Object... args) {
    CvtEgmEngineListenerServiceApi.GatVerificationUpdate info = new CvtEgmEngineListenerServiceApi.GatVerificationUpdate(false, msg, args);
    gatVerifyUpdate(info);
  }

  protected void failure(final String msg, final Object... args) {
    CvtEgmEngineListenerServiceApi.GatVerificationUpdate info = new CvtEgmEngineListenerServiceApi.GatVerificationUpdate(true, msg, args);
    gatVerifyUpdate(info);
  }

  protected void warn(final String msg, final Object... args) {
    CvtEgmEngineListenerServiceApi.GatVerificationUpdate info = new CvtEgmEngineListenerServiceApi.GatVerificationUpdate(true, msg, args);
    gatVerifyUpdate(info);
  }

  void update(final String errorCode, final String errorText) {
    failure("EGM reported error %s(%s).", errorCode, errorText);
  }

  /**
   * The component id is paired with the ERROR state's facet, giving the same shape of update that
   * verificationResult builds for the EGM's own reports.
   */
  void update(final String componentId, final CvtEgm.VerifyComponentResult result) {
    if (result.isError()) {
      CvtEgmEngineListenerServiceApi.GatVerificationUpdate info = new CvtEgmEngineListenerServiceApi.GatVerificationUpdate(componentId, VerifyState.ERROR.getFacet(), result.getMessage());
      gatVerifyUpdate(info);
    }
  }

  private void gatVerifyUpdate(final CvtEgmEngineListenerServiceApi.GatVerificationUpdate info) {
    parent.gatVerificationUpdate(info);
  }

  private CvtEgm getEgm() {
    return parent.getEgm(hostId, egmId);
  }

  private TransportAPICallResult sendSetCommsState(final CvtGsaVirtualEgm selectedEgm,
                                                   final boolean enabled) {
    CommunicationsSetCommsState request = new CommunicationsSetCommsState(
            new MockG2sCommandDevice(DeviceClass.COMMUNICATIONS, hostId), enabled, "");

    infof("    Send %s [enable]", "communications.setCommsState");
    TransportAPICallResult result = selectedEgm.sendRequest(30000L, 30000L, request);
    infof("        Result: %s", result);
    return result;
  }

  /**
   * Runs the verification on the thread created in execute. Any Throwable, including errors, is
   * logged with its stack trace and turned into a failure update, so the parent always hears about
   * the outcome.
   */
  private class Worker extends ShortRunningThread {
    Worker(final ModernLogger logger) {
      super(logger);
    }

    protected void execute() throws Exception {
      try {
        GatVerifier.this.doExecute();
      } catch (Throwable t) {
        errorf(t, "We had a serious problem in trying to process the gat verification.");
        GatVerifier.this.failure("We had a serious problem.  Please tell Alex.");
      }
    }
  }
}
