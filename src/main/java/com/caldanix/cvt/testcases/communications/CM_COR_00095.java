/*
 * Checks that every commsClosing has had a matching commsClosingAck by the time the step ends.
 * ignoreCommand skips intentional errors and passes only commsClosing, commsClosingAck and
 * host-sent G2SACK messages. Step01 records each commsClosing by session id. It clears the entry
 * when an ack arrives for that session, or when a host G2SACK with error G2S_MSX003 points back at
 * it. cleanUp reports whatever is still pending.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsClosing;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsClosingAck;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import java.util.Map;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

/**
 * This test confirm that the host sends a commsClosingAck in response to a commsClosing command.
 */
public class CM_COR_00095 extends CommunicationsContinuousTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01fc8b5f-6fc4-47de-b426-c2d18cafe72e}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00095");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00095(final TestCaseDefinition tcd) {
        super(tcd);
    }

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        // This runs before the G2SACK exception, so a deliberately faulty message is dropped even
        // when it is a host acknowledgement.
        if (request.isErrorIntentional()) {
            return true;
        }

        // Host G2SACKs are kept because Step01 uses a G2S_MSX003 error to clear a pending
        // commsClosing.
        if (request.isCommand(G2SACKSaveMe.class) && request.isFromHost()) {
            return false;
        }

        if (!request.isCommand(CommunicationsCommsClosing.class) && !request.isCommand(CommunicationsCommsClosingAck.class)) {
            return true;
        }

        return false;
    }

    public static class Step01 extends ContinuousTestCaseStep {

        /**
         * Pending commsClosing requests keyed by session id. A second commsClosing on the same
         * session replaces the first, so each session is reported at most once.
         */
        private final Map<Long, ContinuousTestEngineRequest> sessions = CollectionUtil.newMap("sessions", Long.class);

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        @Override
        public void cleanUp() {
            // Runs when the step ends. Each entry still here never got an ack and becomes one
            // E-CM-00010 failure naming its command.
            sessions.values().forEach(request -> {
                addFailure("E-CM-00010",
                           request,
                           "command",
                           request.getQualifiedCommandName());
                setComment(request.getMessageId(), "The host did not send a commsClosingAck response.");
            });
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            if (request.isCommand(CommunicationsCommsClosing.class)) {
                sessions.put(request.getSessionId(), request);
            }

            if (request.isCommand(CommunicationsCommsClosingAck.class)) {
                sessions.remove(request.getSessionId());
            }

            if (request.isCommand(G2SACKSaveMe.class)) {
                G2SACKSaveMe ack = (G2SACKSaveMe) request.getCommandGeneric();
                // The counterpart is the acknowledged message, and its session id clears that
                // entry; a null counterpart leaves the entry to be reported.
                if (ack.getErrorCode().equals("G2S_MSX003") && request.getTranscriptableMessage().getCounterpart() != null) {
                    sessions.remove(request.getTranscriptableMessage().getCounterpart().getSessionId().asLong());
                }
            }
        }

    }

}
