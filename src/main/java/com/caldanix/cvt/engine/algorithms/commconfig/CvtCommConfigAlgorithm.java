/*
 * Drives commConfig changes on an EGM and blocks until they finish. enterCommComfig sends a single
 * enterCommConfigMode request and reports its error. setCommChange registers a SetCommChangeBucket
 * under the configuration ID in setCommChangeMap and enters comm config mode. It then uses
 * doSomething to send setCommChange and wait for a final status, and afterwards always sends a
 * request to leave the mode. update receives each commChangeStatus and releases the matching
 * bucket when a final status arrives. The map is therefore shared between the waiting thread and
 * the thread calling update.
 */
package com.caldanix.cvt.engine.algorithms.commconfig;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.BusinessLogic;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommChangeStatus;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommConfigModeStatus;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigEnterCommConfigMode;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigSetCommChange;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.core.enums.G2SCommConfigCommConfigException;
import com.caldanix.gsa.g2s.core.enums.G2sChangeStatus;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import uber.prime.exceptions.UberLocationException;
import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public class CvtCommConfigAlgorithm extends HostAlgorithm<CvtCommConfigAlgorithmConfig> {
  /**
   * Holds a bucket from registration until a final status, a send error or a rejection removes it;
   * a second setCommChange with the same configuration ID replaces the earlier bucket.
   */
  private final Map<Long, SetCommChangeBucket> setCommChangeMap = CollectionUtil.newMap("setCommChangeMap", Long.class);

  /**
   * Constructor.
   *
   * @param config The algorithm configuration.
   * @param egm    The EGM the algorithm is associated with
   */
  @ClassUtil.NewInstanceConstructor
  public CvtCommConfigAlgorithm(final CvtCommConfigAlgorithmConfig config, final CoreSmartHostEgm egm) {
    super(config, egm);
  }

  public CvtEgm.EnterCommConfigModeResult enterCommComfig(final G2sDeviceIdentifier commConfigDevice, final CvtEgm.EnterCommConfigModeParams params) {
    this.infof("CvtCommConfigAlgorithm#enterCommComfig");
    this.infof("    commConfigDevice       : %s", commConfigDevice);
    this.infof("    params                 : %s", params);
    this.infof("    params.enable          : %s", params.isEnable());
    this.infof("    params.disableText     : %s", params.getDisableText());
    this.infof("    params.disableCondition: %s", params.getDisableCondition());
    this.infof("    params.restartAfter    : %s", params.isRestartAfter());
    this.infof("    params.comment         : %s", params.getComment());

    // A zero test session ID is only logged with its call location; the request is still sent.
    if(params.getTestSessionId().equals(TestSessionId.ZERO)) {
      this.warnf(new UberLocationException(), "CvtCommConfigAlgorithm#enterCommComfig received a ZERO Test Session ID.");
    }

    CommConfigEnterCommConfigMode request = new CommConfigEnterCommConfigMode(new MockG2sCommandDevice(commConfigDevice), params.isEnable(), params.getDisableText(), params.getDisableCondition(), params.isRestartAfter());
    request.setComment(params.getComment());
    request.setTestSessionId2(params.getTestSessionId().toNaturalString());
    request.setTestCaseId2(params.getTestCaseId().getValue());

    ResponseAPICallResult2<CommConfigCommConfigModeStatus> result = this.sendRequest(request, CommConfigCommConfigModeStatus.class);

    this.infof("    result                 : %s [%s]", result, result.getClass());

    // The EGM's message is passed as the argument to a "%s" pattern, so the message text is never
    // used as the pattern itself.
    if(result.isError()) {
      return new CvtEgm.EnterCommConfigModeResult(true, "%s", result.getMessage());
    } else {
      return new CvtEgm.EnterCommConfigModeResult();
    }
  }

  /**
   * Returns the business logic associated with this algorithm.
   *
   * @return The algorithm's business logic.
   */
  @Override
  public BusinessLogic<CvtCommConfigAlgorithmConfig> getBusinessLogicMain() {
    return null;
  }

  /**
   * The algorithm initialization.
   *
   * @return true if the base initialization succeeded, false otherwise.
   */
  @Override
  public boolean initAlgorithm() {
    // Has no steps of its own; it returns false exactly when the base initialization does.
    if(!super.initAlgorithm()) {
      return false;
    }

    return true;
  }

  public CvtEgm.SetCommChangeResult setCommChange(final G2sDeviceIdentifier commConfigDevice, final CvtEgm.SetCommChangeParams params) {
    long configurationId = params.getConfigurationId();

    this.infof("CvtCommConfigAlgorithm#setCommChange");
    this.infof("    commConfigDevice       : %s", commConfigDevice);
    this.infof("    params                 : %s", params);
    this.infof("    params.configurationId : %s", configurationId);
    this.infof("    params.applyCondition  : %s", params.getApplyCondition());
    this.infof("    params.disableCondition: %s", params.getDisableCondition());
    this.infof("    params.restartAfter    : %s", params.isRestartAfter());
    this.infof("    params.timeout         : %s", params.getTimeout());
    this.infof("    params.comment         : %s", params.getComment());

    // Registered before any request goes out. A commChangeStatus arriving before doSomething
    // starts waiting is still matched, because the bucket's permit is kept until tryAcquire takes
    // it.
    SetCommChangeBucket semaphore = new SetCommChangeBucket();
    this.setCommChangeMap.put(configurationId, semaphore);

    // Put the device into CommConfig mode before sending the change.
    CommConfigEnterCommConfigMode request = new CommConfigEnterCommConfigMode(new MockG2sCommandDevice(commConfigDevice), true, "CVT GUI - Enter Comm Config Mode", DisableCondition.IMMEDIATE, false);
    request.setComment(params.getComment());

    ResponseAPICallResult2<CommConfigCommConfigModeStatus> result = this.sendRequest(request, CommConfigCommConfigModeStatus.class);

    this.infof("    result                 : %s [%s]", result, result.getClass());

    // Entering the mode failed and nothing was sent yet, so the bucket is removed and no exit
    // request is sent.
    if(result.isError()) {
      this.setCommChangeMap.remove(configurationId);

      return new CvtEgm.SetCommChangeResult(true, "%s", result.getMessage());
    }

    // This result is what the caller receives; the exit request below is only logged, so a failure
    // to leave comm config mode does not change the outcome.
    CvtEgm.SetCommChangeResult result1 = this.doSomething(commConfigDevice, params, configurationId, semaphore);

    // We need to clean up and take the device back out of CommConfig mode.
    CommConfigEnterCommConfigMode request1 = new CommConfigEnterCommConfigMode(new MockG2sCommandDevice(commConfigDevice), false, "CVT GUI - Exit Comm Config Mode", DisableCondition.IMMEDIATE, false);
    request1.setComment(params.getComment());

    ResponseAPICallResult2<CommConfigCommConfigModeStatus> result2 = this.sendRequest(request1, CommConfigCommConfigModeStatus.class);

    this.infof("    result                 : %s [%s]", result2, result2.getClass());

    return result1;
  }

  @Override
  public String toString() {
    return "CvtCommConfigAlgorithm( " + super.toString() + " )";
  }

  public void update(final CommConfigCommChangeStatus request) {
    // The configuration ID in the status is the only link back to the waiting setCommChange call.
    long configurationId = request.getStatus().getConfigurationId();

    this.infof("CvtCommConfigAlgorithm#update");
    this.infof("    Configuration ID: %d", configurationId);
    this.infof("    Change Status   : %s", request.getStatus().getChangeStatus());
    this.infof("    Change Exception: %s", request.getStatus().getChangeException());

    SetCommChangeBucket semaphore = this.setCommChangeMap.get(configurationId);

    // Either no setCommChange registered this ID or it has already finished; the status is only
    // logged.
    if(semaphore == null) {
      this.debugf("We got a %s for unknown Configuration ID %d", "commConfig.commChangeStatus", configurationId);

      return;
    }

    // Non-final statuses leave the waiter registered.
    if(request.getStatus().getChangeStatus() == G2sChangeStatus.PENDING
        || request.getStatus().getChangeStatus() == G2sChangeStatus.AUTHORIZED) {
      return;
    }

    // Removed before release, so only the first final status after registration wakes the waiter.
    this.setCommChangeMap.remove(configurationId);

    this.infof("    Semaphore       : %s", semaphore);
    // Records the status and exception and then adds the single permit that wakes the thread
    // blocked in tryAcquire.
    semaphore.release(request);
  }

  /**
   * Perform algorithm-specific command handler registration.
   * <p>
   * Must register all handlers you wish to have running regarding command received from the EGM.
   */
  @Override
  protected void registerCommandHandlers() {
    // The handler is given this algorithm, which lets incoming commConfig commands reach its
    // methods.
    this.registerCommandHandler(new CvtCommConfigCommandHandler(this));
  }

  /**
   * Sends setCommChange and requires the immediate response to be PENDING. It then waits up to
   * params.getTimeout() for update to release the bucket. Only APPLIED counts as success; any
   * other final status is reported with its value.
   */
  private CvtEgm.SetCommChangeResult doSomething(final G2sDeviceIdentifier commConfigDevice, final CvtEgm.SetCommChangeParams params, final Long configurationId, final SetCommChangeBucket semaphore) {
    CommConfigSetCommChange request = new CommConfigSetCommChange(new MockG2sCommandDevice(commConfigDevice), params.toSetCommChange());
    request.setComment(params.getComment());

    ResponseAPICallResult2<CommConfigCommChangeStatus> result = this.sendRequest(request, CommConfigCommChangeStatus.class);

    this.infof("    result                 : %s [%s]", result, result.getClass());

    if(result.isError()) {
      // Removing the bucket makes any later commChangeStatus for this ID fall into update's
      // unknown-ID branch.
      this.setCommChangeMap.remove(configurationId);

      return new CvtEgm.SetCommChangeResult(true, "%s", result.getMessage());
    }

    CommConfigCommChangeStatus changeStatus = result.getResponse();

    this.infof("    changeStatus           : %s", changeStatus);
    this.infof("        changeStatus   : %s", changeStatus.getStatus().getChangeStatus());
    this.infof("        changeException: %s", changeStatus.getStatus().getChangeException());

    // Any immediate status other than PENDING is treated as a rejection, including AUTHORIZED,
    // even though update treats AUTHORIZED as non-final.
    if(changeStatus.getStatus().getChangeStatus() != G2sChangeStatus.PENDING) {
      this.setCommChangeMap.remove(configurationId);

      return new CvtEgm.SetCommChangeResult(true, "The %s was rejected by the EGM [%s][%s]", "commConfig.setCommChange", changeStatus.getStatus().getChangeStatus(), changeStatus.getStatus().getChangeException());
    }

    try {
      // For example, a 5-second timeout waits 5000 ms. On a timeout or an interruption the bucket
      // stays in the map, and update removes it only when a final status for this ID arrives
      // later.
      boolean semaphoreResult = semaphore.tryAcquire(params.getTimeout());

      if(semaphoreResult) {
        this.infof("    The setCommChange finished.");
        this.infof("        Final Change Status   : %s", semaphore.getChangeStatus());
        this.infof("        Final Change Exception: %s", semaphore.getChangeException());

        // The volatile fields are written before the permit is released, so the values read here
        // are the ones from the status that woke this thread.
        if(semaphore.getChangeStatus() == G2sChangeStatus.APPLIED) {
          return new CvtEgm.SetCommChangeResult();
        } else {
          return new CvtEgm.SetCommChangeResult(true, "We received an unexpected terminal state: %s", semaphore.getChangeStatus());
        }
      } else {
        // We had a problem.  We need to tell the user.
        this.errorf("    We failed in our setCommChange call.");

        return new CvtEgm.SetCommChangeResult(true, "We timed out waiting for the setCommChange to complete.");
      }
    } catch(InterruptedException e) {
      // Returns a failure; setCommChange still sends the exit request afterwards.
      return new CvtEgm.SetCommChangeResult(true, "We were interrupted.  That is not a good thing.");
    }
  }

  /**
   * Represents a <code>commConfig.commChangeStatus</code> message for a <code>commConfig.setCommChange</code> message
   */
  private static class SetCommChangeBucket {
    /**
     * Starts with zero permits, so tryAcquire blocks until release runs. Because update removes
     * the bucket before releasing it, each bucket is released at most once.
     */
    private final Semaphore semaphore;
    /**
     * Volatile because update writes it on one thread and the waiter in doSomething reads it on
     * another.
     */
    private volatile G2SCommConfigCommConfigException changeException;
    private volatile G2sChangeStatus changeStatus;

    SetCommChangeBucket() {
      this.semaphore = new Semaphore(0);
    }

    @Override
    public String toString() {
      // An available permit count of 1 means a final status arrived and the waiter has not taken
      // it yet.
      return this.getClass().getSimpleName() + "( semaphore=" + this.semaphore.availablePermits() + ", changeStatus=" + this.changeStatus + ", changeException=" + this.changeException + " )";
    }

    G2SCommConfigCommConfigException getChangeException() {
      return this.changeException;
    }

    G2sChangeStatus getChangeStatus() {
      return this.changeStatus;
    }

    void release(final CommConfigCommChangeStatus status) {
      this.changeStatus = status.getStatus().getChangeStatus();
      this.changeException = status.getStatus().getChangeException();
      this.semaphore.release();
    }

    boolean tryAcquire(final UberDuration timeout) throws InterruptedException {
      // Converts the duration to milliseconds; a zero duration returns at once, true only if a
      // permit is already available.
      return this.semaphore.tryAcquire(timeout.asMilliseconds(), TimeUnit.MILLISECONDS);
    }
  }
}
