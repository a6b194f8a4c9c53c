/*
 * Checks one eventHandler.setEventSub exchange recorded in the T3 transcript. The check runs in a
 * fixed order: the request from the far end, then its G2S acknowledgement, then that
 * acknowledgement's error code, then the application response. The first missing or wrong item
 * records a failure and returns false straight away. Failures go through addFailure and setComment
 * from AnalyzerSkeleton, and the final result reads the step's shared failed flag.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

public class SetEventSubAnalyzer extends AnalyzerSkeleton {
    /**
     * This form passes a null context to the three-argument constructor.
     */
    public SetEventSubAnalyzer(final EgmStepSkeleton parent, final T3 t3) {
        this(parent, null, t3);
    }

    public SetEventSubAnalyzer(final EgmStepSkeleton parent,
                               final TcdImplementationContext context,
                               final T3 t3) {
        super(parent, context, t3);
    }

    @Override
    public boolean analyze() {
        infof("    SetEventSubAnalyzer#analyze");
        // Only the first setEventSub sent from the far end is examined, so any later ones in the
        // transcript are ignored.
        final TranscriptableMessage setEventSub = getT3().getFirstMessage("eventHandler.setEventSub", farEnd());
        infof("        G2S Request : %s", setEventSub);
        if (setEventSub == null) {
            errorf("SetEventSubAnalyzer expected to find a %s but not did not get it.", "eventHandler.setEventSub");
            return false;
        }
        final TranscriptableMessage g2sAck = getT3().getAckMessage(setEventSub);
        infof("        G2S ACK     : %s", g2sAck);
        if (g2sAck == null) {
            // There is no ack message, so the failure and its comment are attached to the request
            // itself.
            addFailure("E-XX-00002", setEventSub);
            setComment(setEventSub, "The EGM did not send back a G2SACK.");
            return false;
        }
        // A transport error in place of the ack is reported with the same code as a missing ack.
        // Here it is pinned to the error message rather than to the request.
        if (g2sAck.isCommand("communications.transportError")) {
            addFailure("E-XX-00002", g2sAck);
            setComment(g2sAck, "The EGM did not send back a G2SACK.");
            return false;
        }
        // The ack must carry exactly G2S_none. Any other code gives E-XX-00005, with the received
        // code passed as the errorCode detail.
        if (!g2sAck.getErrorCode().equals("G2S_none")) {
            infof("        G2SACK has an unexpected errorCode %s", g2sAck.getErrorCode());
            addFailure("E-XX-00005", g2sAck, "errorCode", g2sAck.getErrorCode());
            setComment(g2sAck, "Unexpected errorCode %s", g2sAck.getErrorCode());
            return false;
        }

            final TranscriptableMessage response = getT3().getApplicationResponse(setEventSub);
            infof("        G2S Response: %s", response);
            if (response == null) {
                errorf("SetEventSubAnalyzer expected to find a %s but not did not get it.", "eventHandler.setEventSubAck");
                // With no response message to point at, the failure is tied to the message that
                // started the step.
                addFailure("E-CM-00038", getStartStepMessageId());
                return false;
            } else if (!response.isCommand("eventHandler.setEventSubAck")) {
                errorf("SetEventSubAnalyzer found the G2S response %s but expected %s.", response.getQualifiedCommandName(), "eventHandler.setEventSubAck");
                // The expected and actual command names are passed as paired detail values. For
                // example, that is expected eventHandler.setEventSubAck against whatever name
                // getQualifiedCommandName returned.
                addFailure("E-XX-00003", getStartStepMessageId(), "expected", "eventHandler.setEventSubAck", "actual", response.getQualifiedCommandName());
                return false;
            }
        // Reading the step flag means a failure recorded elsewhere in the same step still makes
        // this return false, even when every check above passed.
        return !isStepFailed();
    }

    @Override
    public String toString() {
        return "SetEventSubAnalyzer()";
    }
}
