/*
 * Runs five independent checks on host messages, after the test-case-level ignoreCommand drops
 * intentionally erroneous messages and transcript markers. Step01 accepts everything. Step02 and
 * Step03 look only at host-sent G2SACKSaveMe acks: Step02 checks the allowed error codes and
 * Step03 checks that G2S_none comes with empty error text. Step04 reports host messages that fail
 * schema validation. Step05 remembers the device of each EGM request by session ID and checks that
 * the host response on that session names the same device.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.gre.GreTranscriptMessage;

import java.util.Map;

import org.w3c.dom.Document;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public class CM_COR_00064 extends CommunicationsContinuousTestCaseSkeleton {

    /** The test case's unique ID. */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00064");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00064(final TestCaseDefinition tcd) {
        super(tcd);
    }

    public static final GUID STEP_01 = new GUID("{01f85f6e-24b0-4845-8808-16b1b8b440b4}");
    public static final GUID STEP_02 = new GUID("{023bbb2c-e9d5-4591-aa56-2c4b79125b6e}");
    public static final GUID STEP_03 = new GUID("{03207e50-d03e-4722-8761-7c768b31f72e}");
    public static final GUID STEP_04 = new GUID("{046200e6-971f-44db-b976-c050762d99a0}");
    public static final GUID STEP_05 = new GUID("{05af51f4-a51b-4995-b189-fd5c49f4c219}");

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        if (request.isErrorIntentional()) {
            return true;
        } else if (request.isTranscriptMarker()) {
            return true;
        }
        return super.ignoreCommand(request);
    }

    public static class Step01 extends ContinuousTestCaseStep {
        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // There is no specific action required at this step.
        }
    }

    public static class Step02 extends ContinuousTestCaseStep {

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
        }

        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
            // Only acks sent by the host pass, which is what lets processMessage cast the command
            // to G2SACKSaveMe.
            return request.isFromEgm() || !request.isCommand(G2SACKSaveMe.class);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            G2SACKSaveMe ack = (G2SACKSaveMe) request.getCommand();
            // The allowed codes are G2S_none and any code beginning with G2S_MSX. For example,
            // G2S_MSX003 passes, while G2S_APX014 fails with E-CM-00035.
            if (!ack.getErrorCode().equals("G2S_none") && !ack.getErrorCode().startsWith("G2S_MSX")) {
                addFailure("E-CM-00035", request, "errorCode", request.getErrorCode());
                setComment(request.getMessageId(),
                        "Error code of %s in a g2sAck from the host is not allowed.", request.getErrorCode());
            }
        }
    }

    public static class Step03 extends ContinuousTestCaseStep {
        @ClassUtil.NewInstanceConstructor
        public Step03(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_03, tcd);
        }

        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
            return request.isFromEgm() || !request.isCommand(G2SACKSaveMe.class);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            G2SACKSaveMe ack = (G2SACKSaveMe)request.getCommand();
            // Only a G2S_none ack is checked; an ack with any other error code may carry text.
            if(ack.getErrorCode().equals("G2S_none") && !ack.getErrorText().isEmpty()) {
                addFailure("E-CM-00016", request);
                setComment(request.getMessageId(),
                        "The errorText MUST be empty if errorCode='G2S_none'.", request.getErrorCode());
            }
        }
    }

    public static class Step04 extends ContinuousTestCaseStep {
        @ClassUtil.NewInstanceConstructor
        public Step04(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_04, tcd);
        }

        @Override
        public void processValidationError(final TranscriptableMessage transcriptableMessage,
                                           final Document document,
                                           final G2SMessageValidationException e) {
            // Schema errors are reported only for messages sent by the host; invalid EGM messages
            // are ignored by this step.
            if (transcriptableMessage.getSender() == GreTranscriptMessage.Sender.HOST) {
                addFailure("E-CM-00018", transcriptableMessage);
                setComment(transcriptableMessage.getMessageId(), "The message is not schema valid.");
            }
        }

        /**
         * Step04's checks happen only in processValidationError, so messages that validated need
         * no handling.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
        }
    }

    public static class Step05 extends ContinuousTestCaseStep {
        // A mapping of session IDs to device IDs.
        private final Map<Long, DeviceId> sessions = CollectionUtil.newMap("sessions", Long.class);

        @ClassUtil.NewInstanceConstructor
        public Step05(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_05, tcd);
        }

        /**
         * Forgets pending sessions, so a request from one run is never matched with a response
         * from the next.
         */
        @Override
        public void cleanUp() {
            sessions.clear();
        }

        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
            // Acks are kept out of the pairing; every other message reaches processMessage.
            return request.isCommand(G2SACKSaveMe.class);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            final Long sessionId = request.getSessionId();
            if (request.isFromEgm() && request.isRequest()) {
                // A later EGM request on the same session overwrites the stored device.
                sessions.put(sessionId, request.getDevice().getDeviceId());
            } else if (request.isFromHost() && request.isResponse()) {
                DeviceId deviceId = sessions.get(sessionId);
                // A host response with no recorded request on its session is not checked.
                if (deviceId != null) {
                    // Responses carrying G2S_APX014 or G2S_APX015 skip the device comparison but
                    // still close the session. For example, a request on device 1 answered on
                    // device 2 with G2S_APX014 records no failure.
                    boolean intentionalAck = request.getErrorCode().equals("G2S_APX014") ||
                            request.getErrorCode().equals("G2S_APX015");
                    // Ensure that the device ID matches.
                    if (!intentionalAck && !deviceId.equals(request.getDevice().getDeviceId())) {
                        addFailure("E-CM-00019", request, "deviceId", deviceId);
                        setComment(request.getMessageId(),
                                "Device ID of %s in a response MUST match the corresponding request device ID of %s.",
                                request.getDevice().getDeviceId(), deviceId);
                    }
                    // The session is no longer pending.
                    sessions.remove(sessionId);
                }
            }
        }
    }
}
