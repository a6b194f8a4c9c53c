/*
 * Verifies an optionConfig.setOptionChange exchange in the T3 transcript through four private
 * checks run in order. The first finds the request from the far end, the second checks its G2S
 * acknowledgement, and the third checks the application response. The last requires a second
 * optionConfig.optionChangeStatus message. Each check reports problems only through addFailure, so
 * analyze reads isStepFailed after each one and stops at the first failure. The configurationId
 * set through the fluent setter is only shown by toString.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

public class SetForcedEventSubAnalyzer extends AnalyzerSkeleton {

    /**
     * Set through configurationId(long) and read only by toString; it stays 0 until set.
     */
    private long configurationId;

    public SetForcedEventSubAnalyzer(final EgmStepSkeleton parent, final T3 t3) {
        this(parent, null, t3);
    }

    public SetForcedEventSubAnalyzer(final EgmStepSkeleton parent,
                                     final TcdImplementationContext context,
                                     final T3 t3) {
        super(parent, context, t3);
    }

    @Override
    public boolean analyze() {
        infof("    SetForcedEventSubAnalyzer#analyze");

        final TranscriptableMessage setOptionChange = processSetOptionChange();
        // This stop is needed, not just tidy: after a failure, processSetOptionChange returns
        // null, and passing that on would send a null request into the ack lookup.
        if (isStepFailed()) {
            return !isStepFailed();
        }

        processG2sAck(setOptionChange);
        if (isStepFailed()) {
            return !isStepFailed();
        }

        processOptionChangeStatusResponse(setOptionChange);
        if (isStepFailed()) {
            return !isStepFailed();
        }

        processOptionChangeStatusRequest();
        if (isStepFailed()) {
            return !isStepFailed();
        }

        // Each earlier check returned on failure, so this only reports the step flag as it stands
        // after all four passed.
        return !isStepFailed();
    }

    /**
     * Returns this so the value can be chained onto construction.
     */
    public SetForcedEventSubAnalyzer configurationId(final long newConfigurationId) {
        configurationId = newConfigurationId;
        return this;
    }

    @Override
    public String toString() {
        return "SetForcedEventSubAnalyzer( " +
                "configurationId=" + configurationId +
                " )";
    }

    private void processG2sAck(final TranscriptableMessage setOptionChange) {
        final TranscriptableMessage g2sAck = getT3().getAckMessage(setOptionChange);
        infof("        g2sAck            : %s", g2sAck);
        if (g2sAck == null) {
            // The ack is absent, so the failure and comment are attached to the request instead.
            addFailure("E-XX-00002", setOptionChange);
            setComment(setOptionChange, "The EGM did not send back a G2SACK.");
            return;
        }
        // A transport error where the ack should be counts as no ack, under the same failure code.
        if (g2sAck.isCommand("communications.transportError")) {
            addFailure("E-XX-00002", g2sAck);
            setComment(g2sAck, "The EGM did not send back a G2SACK.");
            return;
        }
        // Only G2S_none passes. Any other code, for example one reported by the EGM on rejection,
        // records E-XX-00005 with that code as detail.
        if (!isErrorCode(g2sAck, "G2S_none")) {
            infof("        G2ACK has the wrong error code. Expected one of %s, got %s", "G2S_none", g2sAck.getErrorCode());
            addFailure("E-XX-00005", g2sAck, "errorCode", g2sAck.getErrorCode());
            setComment(g2sAck, "Got an unexpected error code: %s", g2sAck.getErrorCode());
            return;
        }
    }

    private void processOptionChangeStatusRequest() {
        // This asks for the second optionChangeStatus in the transcript, not the reply to a
        // specific request, and checks only that it exists.
        final TranscriptableMessage optionChangeStatus = getT3().getSecondMessage("optionConfig.optionChangeStatus");
        infof("        optionChangeStatus: %s", optionChangeStatus);
        if (optionChangeStatus == null) {
            errorf("       The EGM failed to send the %s.", "optionConfig.optionChangeStatus");
            addFailure("E-XX-00012", getStartStepMessageId());
            return;
        }
    }

    private void processOptionChangeStatusResponse(final TranscriptableMessage setOptionChange) {
        final TranscriptableMessage optionChangeStatus = getT3().getApplicationResponse(setOptionChange);
        infof("        optionChangeStatus: %s", optionChangeStatus);
        if (optionChangeStatus == null) {
            errorf("       The EGM failed to send the %s.", "optionConfig.optionChangeStatus");
            addFailure("E-XX-00012", getStartStepMessageId());
            return;
        }
        // A response that arrived but is flagged as an application error still fails, and its
        // error code becomes the E-XX-00005 detail.
        if (optionChangeStatus.isApplicationError()) {
            errorf("       The EGM failed to send the %s.", "optionConfig.optionChangeStatus");
            addFailure("E-XX-00005", getStartStepMessageId(), "errorCode", optionChangeStatus.getErrorCode());
            return;
        }
    }

    private TranscriptableMessage processSetOptionChange() {
        // Only the first setOptionChange sent from the far end is used.
        final TranscriptableMessage setOptionChange = getT3().getFirstMessage("optionConfig.setOptionChange", farEnd());
        infof("        setOptionChange   : %s", setOptionChange);
        if (setOptionChange == null) {
            errorf("        The CVT failed to send the %s which is a really really bad thing.  Please tell Pat.",
                    "optionConfig.setOptionChange");
            // Recording the failure here is what the caller relies on, through isStepFailed, to
            // skip the checks that need the request.
            addFailure("E-XX-00012", getStartStepMessageId());
            return null;
        }
        return setOptionChange;
    }
}
