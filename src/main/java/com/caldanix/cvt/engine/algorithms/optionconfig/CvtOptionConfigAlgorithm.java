/*
 * Drives option-config changes on an EGM and waits for their outcome. setOptionChange puts the EGM
 * into option config mode, sends setOptionChange, then exits the mode. Before sending, the change
 * step registers a SetOptionChangeBucket under the configuration ID and later blocks on it. The
 * command handler forwards each optionChangeStatus to update, which looks up that bucket, removes
 * it and releases it. The map of pending buckets is the state shared between the waiting caller
 * thread and the thread that delivers status updates.
 */
package com.caldanix.cvt.engine.algorithms.optionconfig;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.optionconfig.OptionConfigAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigEnterOptionConfigMode;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionChangeStatus;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionConfigModeStatus;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigSetOptionChange;
import com.caldanix.gsa.g2s.commands.optionconfig.util.SetOptionChangeMarshaller;
import com.caldanix.gsa.g2s.core.enums.G2SOptionConfigOptionChangeException;
import com.caldanix.gsa.g2s.core.enums.G2sChangeStatus;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeOption;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import uber.prime.exceptions.UberLocationException;
import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public class CvtOptionConfigAlgorithm extends OptionConfigAlgorithm {

    /**
     * Pending changes keyed by configuration ID. An entry lives from its registration in
     * doSetOptionChange until update consumes it or an error path removes it. A second change with
     * the same ID replaces the earlier bucket, so only the newer waiter can be released.
     */
    private final Map<Long, SetOptionChangeBucket> setOptionChangeMap = CollectionUtil.newMap("setOptionChangeMap", Long.class);


    @ClassUtil.NewInstanceConstructor
    public CvtOptionConfigAlgorithm(final CvtOptionConfigAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }

    /**
     * Sends enterOptionConfigMode built from the params. It returns the request message ID on
     * success, or an error carrying the comms result's message. The device identifier is wrapped
     * in a MockG2sCommandDevice, so a bare identifier is enough to address the command.
     */
    public CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(final G2sDeviceIdentifier optionConfigDevice, final CvtEgm.EnterOptionConfigModeParams params) {
        infof("CvtOptionConfigAlgorithm#enterOptionConfigMode");
        infof("    optionConfigDevice     : %s", optionConfigDevice);
        infof("    params                 : %s", params);
        infof("    params.enable          : %s", params.isEnable());
        infof("    params.disableText     : %s", params.getDisableText());
        infof("    params.disableCondition: %s", params.getDisableCondition());
        infof("    params.restartAfter    : %s", params.isRestartAfter());
        infof("    params.comment         : %s", params.getComment());

        // A zero session ID only produces a warning with a location trace; the request is still
        // sent.
        if (params.getTestSessionId().equals(TestSessionId.ZERO)) {
            warnf(new UberLocationException(), "CvtOptionConfigAlgorithm#enterOptionConfigMode received a ZERO Test Session ID.");
        }

        OptionConfigEnterOptionConfigMode request = new OptionConfigEnterOptionConfigMode(
                new MockG2sCommandDevice(optionConfigDevice),
                params.isEnable(),
                params.getDisableText(),
                params.getDisableCondition(),
                params.isRestartAfter()
        );
        request.setComment(params.getComment());
        request.setTestSessionId2(params.getTestSessionId().toNaturalString());
        request.setTestCaseId2(params.getTestCaseId().getValue());
        ResponseAPICallResult2<OptionConfigOptionConfigModeStatus> result = sendRequest(request, OptionConfigOptionConfigModeStatus.class);

        infof("    result                 : %s [%s]", result, result.getClass());

        if (result.isError()) {
            return new CvtEgm.EnterOptionConfigModeResult(true, "%s", result.getMessage());
        }
        return new CvtEgm.EnterOptionConfigModeResult(result.getRequestMessageId());
    }

    @Override
    public boolean initAlgorithm() {
        // This has the same effect as returning the parent's result: false passes through,
        // otherwise the result is true.
        if (!super.initAlgorithm()) {
            return false;
        }
        return true;
    }

    /**
     * Brackets the change between entering and leaving option config mode. The enter and exit
     * results are only logged, so the change is sent even if entering failed. The exit is sent
     * whatever the change result, because doSetOptionChange reports failures through its return
     * value.
     */
    public CvtEgm.SetOptionChangeResult setOptionChange(final OptionConfigDevice optionConfigDevice, final CvtEgm.SetOptionChangeParams params) {
        doEnterCommConfig(optionConfigDevice, true, params);
        CvtEgm.SetOptionChangeResult result = doSetOptionChange(optionConfigDevice, params);
        doEnterCommConfig(optionConfigDevice, false, params);
        return result;
    }

    /**
     * Called from CvtOptionConfigCommandHandler when the EGM reports an option change status. A
     * status for an ID with no pending bucket, including a repeat of one already consumed, is
     * logged at debug level and dropped.
     */
    public void update(final OptionConfigOptionChangeStatus request) {
        long configurationId = request.getChangeStatus().getConfigurationId();
        infof("CvtOptionConfigAlgorithm#update");
        infof("    Configuration ID: %d", configurationId);
        infof("    Change Status   : %s", request.getChangeStatus().getChangeStatus());
        infof("    Change Exception: %s", request.getChangeStatus().getChangeException());
        SetOptionChangeBucket semaphore = setOptionChangeMap.get(configurationId);
        if (semaphore == null) {
            debugf("We got a %s for unknown Configuration ID %d", "optionConfig.optionChangeStatus", configurationId);
            return;
        }
        // The bucket is removed before release, so a later status with the same ID finds nothing
        // and is ignored.
        setOptionChangeMap.remove(configurationId);
        infof("    Semaphore       : %s", semaphore);
        semaphore.release(request);
    }

    protected void registerCommandHandlers() {
        registerCommandHandler(new CvtOptionConfigCommandHandler(this));
    }

    /**
     * Builds enter-mode params from the change params, copying the comment and the test session
     * and case IDs, with restartAfter fixed to false. Disable text and disable condition keep the
     * params object's defaults. Called with true before the change and false after it.
     */
    private void doEnterCommConfig(final OptionConfigDevice optionConfigDevice, final boolean enable, final CvtEgm.SetOptionChangeParams params) {
        infof("    %s Option Config Mode", enable ? "Enable" : "Exit");
        CvtEgm.EnterOptionConfigModeParams enterParams = new CvtEgm.EnterOptionConfigModeParams();
        enterParams.enable(enable);
        enterParams.comment(params.getComment());
        enterParams.restartAfter(false);
        enterParams.testSessionId(params.getTestSessionId());
        enterParams.testCaseId(params.getTestCaseId());
        CvtEgm.EnterOptionConfigModeResult enterResult = enterOptionConfigMode(optionConfigDevice, enterParams);
        infof("        Result: %s", enterResult);
    }

    /**
     * Sends setOptionChange and waits for the final status. Success needs two stages: the
     * immediate response must report PENDING, and the status later delivered through update must
     * be APPLIED within params.getTimeout. Every other outcome yields an error result.
     */
    private CvtEgm.SetOptionChangeResult doSetOptionChange(final OptionConfigDevice optionConfigDevice, final CvtEgm.SetOptionChangeParams params) {
        long configurationId = params.getConfigurationId();
        infof("CvtOptionConfigAlgorithm#setOptionChange");
        infof("    optionConfigDevice     : %s", optionConfigDevice);
        infof("    params                 : %s", params);
        infof("    params.configurationId : %s", configurationId);
        infof("    params.applyCondition  : %s", params.getApplyCondition());
        infof("    params.disableCondition: %s", params.getDisableCondition());
        infof("    params.comment         : %s", params.getComment());

        if (params.getTestSessionId().isZero()) {
            errorf(new UberLocationException(), "Please tell Dale that he failed to set the Test Session ID on the SetOptionChangeParams.");
        }
        // Registered before the request is sent, so a status that arrives before the wait begins
        // still finds the bucket and leaves a permit for tryAcquire to take.
        SetOptionChangeBucket semaphore = new SetOptionChangeBucket();
        setOptionChangeMap.put(configurationId, semaphore);

        // Options marshalled from blocks come first, and explicit change options are appended
        // after them. Example: two blocks yielding three options each, plus one explicit option,
        // give seven options with the explicit one last.
        List<OptionConfigChangeOption> changeOptions = new ArrayList<>();
        infof("       Marshall Change Param blocks");
        for (CvtEgm.SetOptionChangeParams.Block block : params.getBlocks()) {
            infof("            block: %s", block);
            SetOptionChangeMarshaller marshaller = new SetOptionChangeMarshaller(block.getParamClass(), block.getTargetDevice(), block.getValues());
            changeOptions.addAll(marshaller.marshall());
        }
        if (!params.getChangeOptions().isEmpty()) {
            infof("      Adding additional change options : %d", params.getChangeOptions().size());
            changeOptions.addAll(params.getChangeOptions());
        }
        OptionConfigSetOptionChange request = new OptionConfigSetOptionChange(
                optionConfigDevice,
                configurationId,
                params.getApplyCondition(),
                params.getDisableCondition(),
                params.getStartDateTime(),
                params.getEndDateTime(),
                params.isRestartAfter(),
                changeOptions,
                params.getAuthorizingHosts()
        );
        request.setComment(params.getComment());
        request.setTestSessionId2(params.getTestSessionId().toNaturalString());
        request.setTestCaseId2(params.getTestCaseId().getValue());
        request.setStepId2(params.getStepId().getGuid());

        ResponseAPICallResult2<OptionConfigOptionChangeStatus> result = sendRequest(request, OptionConfigOptionChangeStatus.class);
        infof("    result                 : %s [%s]", result, result.getClass());
        if (result.isError()) {
            // Each early-return error path drops the bucket, so no stale entry stays in the map.
            setOptionChangeMap.remove(configurationId);
            return new CvtEgm.SetOptionChangeResult(true, "The %s was rejected by the EGM [%s]", "optionConfig.setOptionChange", result.getMessage());
        }
        OptionConfigOptionChangeStatus changeStatus = result.getResponse();

        infof("    changeStatus           : %s", changeStatus);
        infof("        changeStatus   : %s", changeStatus.getChangeStatus().getChangeStatus());
        infof("        changeException: %s", changeStatus.getChangeStatus().getChangeException());

        // Any immediate status other than PENDING, including APPLIED, is returned as a rejection
        // that shows the status and the exception.
        if (changeStatus.getChangeStatus().getChangeStatus() != G2sChangeStatus.PENDING) {
            setOptionChangeMap.remove(configurationId);
            return new CvtEgm.SetOptionChangeResult(true, "The %s was rejected by the EGM [%s][%s]",
                    "optionConfig.setOptionChange",
                    changeStatus.getChangeStatus().getChangeStatus(),
                    changeStatus.getChangeStatus().getChangeException());
        }
        try {
            // Blocks for up to the params timeout; the status and exception read below are the
            // ones written by release in update.
            boolean semaphoreResult = semaphore.tryAcquire(params.getTimeout());
            if (semaphoreResult) {
                infof("    The setOptionChange finished.");
                infof("        Final Change Status   : %s", semaphore.getChangeStatus());
                infof("        Final Change Exception: %s", semaphore.getChangeException());
                if (semaphore.getChangeStatus() == G2sChangeStatus.APPLIED) {
                    return new CvtEgm.SetOptionChangeResult();
                }
                return new CvtEgm.SetOptionChangeResult(true, "We got the wrong terminal state: %s", semaphore.getChangeStatus());
            }
            // On timeout or interrupt the bucket stays in the map, so a status that arrives later
            // is still consumed by update even though no caller is waiting.
            errorf("    We failed in our setOptionChange call.");
            return new CvtEgm.SetOptionChangeResult(true, "We timed out waiting for the setOptionChange to complete.");

        } catch (InterruptedException e) {
            return new CvtEgm.SetOptionChangeResult(true, "We were interrupted.  That is not a good thing.");
        }
    }

    /**
     * Hand-off between the thread waiting in doSetOptionChange and the thread calling update:
     * release stores the final status and exception, then adds one permit.
     */
    private static class SetOptionChangeBucket {

        private volatile G2SOptionConfigOptionChangeException changeException;
        private volatile G2sChangeStatus changeStatus;
        /**
         * Starts with no permits, so tryAcquire waits until release has run; a release that
         * happens before the wait still lets the wait succeed at once.
         */
        private final Semaphore semaphore = new Semaphore(0);

        SetOptionChangeBucket() {
        }

        @Override
        public String toString() {
            return "SetOptionChangeBucket( " +
                    "semaphore=" + semaphore.availablePermits() + ", " +
                    "changeStatus=" + changeStatus + ", " +
                    "changeException=" + changeException +
                    " )";
        }

        /* package */
        G2SOptionConfigOptionChangeException getChangeException() {
            return changeException;
        }

        /* package */
        G2sChangeStatus getChangeStatus() {
            return changeStatus;
        }

        /* package */
        void release(final OptionConfigOptionChangeStatus status) {
            // The fields are written before the permit is released, so the waiter reads this
            // status's values after acquiring.
            changeStatus = status.getChangeStatus().getChangeStatus();
            changeException = status.getChangeStatus().getChangeException();
            semaphore.release();
        }

        /* package */
        boolean tryAcquire(final UberDuration timeout) throws InterruptedException {
            // The timeout is converted to milliseconds, so a five-second duration waits at most
            // 5000 ms; the call returns false when it expires.
            return semaphore.tryAcquire(timeout.asMilliseconds(), TimeUnit.MILLISECONDS);
        }


    }
}
