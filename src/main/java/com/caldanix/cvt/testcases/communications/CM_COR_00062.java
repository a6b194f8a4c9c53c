/*
 * Checks host behaviour across G2S sessions. The test-case-level ignoreCommand drops transcript
 * markers and G2SACKSaveMe acknowledgements. Step01 checks that each host message's request,
 * response or notification role matches the kind of command it carries. Step02 keeps, for each
 * session ID, the EGM request still waiting for a host response: EGM requests open an entry and
 * host responses close it. A second request on an open session, or a response on an unknown
 * session, is a failure, and cleanUp reports an entry still open at the end. Intentionally invalid
 * messages reach Step02 through processValidationError, which records them as null placeholders.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.HostNotification;
import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLineAck;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;

import java.util.Map;

import org.w3c.dom.Document;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public class CM_COR_00062 extends CommunicationsContinuousTestCaseSkeleton {

    /**
     * The test case's unique ID.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00062");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00062(final TestCaseDefinition tcd) {
        super(tcd);
    }

    public static final GUID STEP_01 = new GUID("{019dd75f-d589-44ab-8178-2090c4bd4ece}");
    public static final GUID STEP_02 = new GUID("{02dbf91b-1ade-46ab-8a8f-ee7b2b6951a4}");

    /**
     * Acks and transcript markers carry no session role of their own, so they are removed here
     * before the pairing and role checks.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        if (request.isTranscriptMarker()) {
            return true;
        } else if (request.isCommand(G2SACKSaveMe.class)) {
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
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
            // Step01 judges only host traffic, so EGM messages are excluded here as well as by the
            // isFromHost test in processMessage.
            if (request.isFromEgm()) {
                return true;
            }
            return super.ignoreCommand(request);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // The sessionType of a host message must match the kind of command it carries:
            // G2S_request, G2S_response or G2S_notification.
            if (request.isFromHost()) {
                // Each branch compares the message's role with the command class. For example, a
                // message sent as a request that carries a HostResponse records RESPONSE as
                // expected and the command's own sessionType as actual. A command of none of the
                // three host kinds, or a message with none of the three roles, records nothing.
                AbstractG2SCommand command = request.getCommand();
                if (request.isRequest()) {
                    if (command instanceof HostRequest) {
                        return;
                    } else if (command instanceof HostResponse) {
                        addFailure(request, G2sSessionType.RESPONSE, command.getSessionType());
                    } else if (command instanceof HostNotification) {
                        addFailure(request, G2sSessionType.NOTIFICATION, command.getSessionType());
                    }
                } else if (request.isResponse()) {
                    if (command instanceof HostResponse) {
                        return;
                    } else if (command instanceof HostRequest) {
                        addFailure(request, G2sSessionType.REQUEST, command.getSessionType());
                    } else if (command instanceof HostNotification) {
                        addFailure(request, G2sSessionType.NOTIFICATION, command.getSessionType());
                    }
                } else if (request.isNotification()) {
                    if (command instanceof HostNotification) {
                        return;
                    } else if (command instanceof HostRequest) {
                        addFailure(request, G2sSessionType.REQUEST, command.getSessionType());
                    } else if (command instanceof HostResponse) {
                        addFailure(request, G2sSessionType.RESPONSE, command.getSessionType());
                    }
                }
            }
        }

        /**
         * Records E-CM-00041 with the command's display name and the two session types passed in,
         * then attaches a comment to the message's ID.
         */
        private void addFailure(final ContinuousTestEngineRequest request,
                                final G2sSessionType expected,
                                final G2sSessionType actual) {
            addFailure("E-CM-00041", request,
                    "commandName", request.getCommand().toDisplayable(),
                    "expected", expected,
                    "actual", actual);
            setComment(request.getMessageId(),
                    "Command %s from host MUST has a sessionType of G2S_request", request.getCommand().toDisplayable());
        }
    }

    public static class Step02 extends ContinuousTestCaseStep {
        /**
         * Maps a session ID to the EGM request still awaiting a host response. A key mapped to
         * null marks an intentionally invalid message (see processValidationError) that is not
         * counted as pending.
         */
        private final Map<Long, ContinuousTestEngineRequest> sessions = CollectionUtil.newMap(100);

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
        }

        @Override
        public void cleanUp() {
            // Only entries with a non-null request count as unanswered. The loop stops after the
            // first one, so at most one E-CM-00060 is raised here however many sessions are still
            // open. Which one is reported depends on the map's iteration order.
            for(Long sessionId :sessions.keySet()) {
                ContinuousTestEngineRequest request = sessions.get(sessionId);
                if(request != null) {
                    addFailure("E-CM-00060", request);
                    setComment(request.getMessageId(), "Host did not respond to %s for session ID %s.",
                            request.getCommand().toDisplayable(), sessionId);
                    break;
                }
            }
            // The map is emptied before the skeleton's own cleanUp, so no session carries over
            // into a later run of this step.
            sessions.clear();

            super.cleanUp();
        }

        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
            // Do not use any messages tagged with this step ID.
            if (request.getTranscriptableMessage().getContent().contains("rbg:step-id=\"{0412864f-428b-400b-bb37-f9a747dd1949}\"")) {
                return true;
            } else if (request.isTranscriptMarker()) {
                return true;
            } else if (request.isCommand(CommunicationsCommsOnLine.class)) {
                return true;
            } else if (request.isCommand(CommunicationsCommsOnLineAck.class)) {
                return true;
            } else if (request.isCommand(G2SACKSaveMe.class)) {
                return true;
            }
            return super.ignoreCommand(request);
        }

        @Override
        public void processValidationError(final TranscriptableMessage transcriptableMessage,
                                           final Document document,
                                           final G2SMessageValidationException e) {
            // An intentionally invalid message whose ack reports no error is registered with a
            // null value. A later host response on that session then finds the key and closes it
            // without E-CM-00020, and cleanUp does not report it.
            if (transcriptableMessage.isErrorIntentional() && !isError(transcriptableMessage.getAssociatedAck())) {
                sessions.put(transcriptableMessage.getSessionId().asLong(), null);
            }
        }

        @Override
        protected void processedFiltered(final ContinuousTestEngineRequest request) {
            // Requests delivered here first go through this step's ignoreCommand and are otherwise
            // handled exactly as in processMessage.
            if (ignoreCommand(request)) {
                return;
            }
            processMessage(request);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            final Long sessionId = request.getSessionId();

            if (request.isRequest() && request.isFromEgm()) {
                // An EGM request whose associated ack carries an error code was rejected, so no
                // response is expected and the request is not tracked.
                if (isError(request.getTranscriptableMessage().getAssociatedAck())) {
                    return;
                } else if (sessions.get(sessionId) != null) {
                    // The ongoing request should be cleared before another command arrives with the same session ID.
                    // A null entry (intentionally invalid message) is not pending, as in cleanUp.
                    addFailure("E-CM-00060", request);
                    setComment(request.getMessageId(), "Host did not respond to %s for session ID %s.",
                            sessions.get(sessionId).getCommand().toDisplayable(), sessionId);
                    return;
                }
                // Stores or overwrites the entry; a null placeholder left by
                // processValidationError is replaced by this request.
                sessions.put(sessionId, request);
            } else if (request.isResponse() && request.isFromHost()) {
                // Example: an EGM request on session 7 stores key 7 and the host response on 7
                // removes it. A second host response on 7 then finds no key and raises E-CM-00020.
                if (!sessions.containsKey(sessionId)) {
                    // A response was received for a session that is not pending.
                    addFailure("E-CM-00020", request);
                    setComment(request.getMessageId(), "Host sent a response for session ID %s that is not pending.",
                            sessionId);
                    return;
                }
                sessions.remove(sessionId);
            }
        }

        /**
         * Returns true only for a present message whose error code is neither empty nor G2S_none.
         * For example, G2S_APX014 gives true and a null message gives false.
         */
        boolean isError(final TranscriptableMessage transcriptableMessage) {
            if(transcriptableMessage == null) {
                return false;
            }
            String errorCode = transcriptableMessage.getErrorCode();
            return !(errorCode.equals("") || errorCode.equals("G2S_none"));
        }
    }
}
