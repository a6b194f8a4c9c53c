/*
 * Waits for a reply to a previously recorded request, matching on command name and session id.
 * execute evaluates the session id and timeout expressions, takes the first matching request
 * message from the transcript, converts it into a G2S command for the current schema version, and
 * passes it to waitForResponse. It then rebuilds the transcript view once a second and scans it
 * for a message with the expected command and session id until the deadline or a stop request.
 * Every outcome, whether received, interrupted or not received, is posted back to the transcript
 * as a CommunicationsWaitForResponse entry with a comment.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.WaitForResponseAction;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsWaitForEvent;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsWaitForResponse;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import java.util.Calendar;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;

/**
 * Executes the work necessary to "wait" for the response to a given command.  We check on a 1 second basis until we
 * either time out or the response arrives.
 */
public final class WaitForResponseActionExecutor extends ActionExecutor {
    private final WaitForResponseAction action;

    public WaitForResponseActionExecutor(final GroovyStep parent, final WaitForResponseAction action) {
        super(parent);

        this.action = action;
    }

    @Override
    void execute() {
        infof("    WaitForResponseActionExecutor#execute");
        infof("        action     : %s", action);

        final String sessionIdText = execute(action.getSessionId());
        // Both the session id and the timeout are expressions whose text results must parse as
        // numbers; the timeout is in milliseconds and fixes the deadline, so "5000" allows about
        // five one-second polls.
        final long sessionId = Long.parseLong(sessionIdText);
        infof("        sessionId  : %d", sessionId);

        final String timeoutText = execute(action.getTimeout());
        final int timeout = Integer.parseInt(timeoutText);
        infof("        timeout    : %dms", timeout);

        final Calendar endDate = DateUtil.newInstance();
        endDate.add(Calendar.MILLISECOND, timeout);

        final UnitTestData unitTestData = getUnitTestData(action);

        T3 t3 = createT3();
        // The request is the first message in the current transcript matching the action's request
        // and farEnd(); it is needed to build the command handed to waitForResponse.
        final TranscriptableMessage req = t3.getFirstMessage(action.getRequest(), farEnd());
        infof("        req        : %s", req);

        final AbstractG2SCommand request;

        try {
            // Conversion goes from transcript message to G2S message to command, both for the same
            // schema version; a validation or factory failure is rethrown unchecked and ends the
            // step.
            final G2sMessage message = G2SMessageFactory.getInstance(req, getSchemaVersion());
            request = new G2sCommandFactory(getSchemaVersion()).newInstance(message);
        } catch (G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException e) {
            throw new UberRuntimeException(e, "Uh-oh");
        }

        // waitForResponse is called once before the polling loop; the loop itself only reads the
        // transcript.
        waitForResponse(request, action.getCommand(), unitTestData);

        final Calendar timeStamp = DateUtil.newInstance();

        // The outcome changes only on a stop request, and a match returns with RECEIVED, so after
        // the loop it is NOT_RECEIVED when the deadline passed or INTERRUPTED when a stop was
        // requested.
        CommunicationsWaitForEvent.Outcome outcome = CommunicationsWaitForEvent.Outcome.NOT_RECEIVED;

        while(DateUtil.before(endDate)) {
            if (isStopRequested()) {
                stepUpdate("Interrupting test case to stop test session.");
                outcome = CommunicationsWaitForEvent.Outcome.INTERRUPTED;

                break;
            }

            final Calendar now = DateUtil.newInstance();
            stepUpdate("Waiting for response %s ... %s", action.getCommand(), computeDelta(endDate));

            // The transcript view is recreated on each pass so messages that arrived since the
            // previous pass are included in the scan.
            t3 = createT3();
            dump(t3);

            for(final TranscriptableMessage transcriptableMessage: t3.getMessages()) {
                if (!transcriptableMessage.isCommand(action.getCommand())) {
                    continue;
                }

                // A message with the right command but another session id is skipped, so replies
                // to other requests of the same command never count as a match.
                if (transcriptableMessage.getSessionId().getValue() != sessionId) {
                    continue;
                }

                infof("We found the expected response %s", action.getCommand());
                postToTranscript(action.getCommand(), sessionId, timeout, CommunicationsWaitForEvent.Outcome.RECEIVED);

                stepUpdate("");

                return;
            }

            UberDuration.C_1_SECOND.sleep();
        }

        stepUpdate("");
        errorf("We timed out waiting for the response %s", action.getCommand());
        postToTranscript(action.getCommand(), sessionId, timeout, outcome);
    }

    /**
     * Returns the time left until stopTime rather than elapsed time, and gives "00:00" once the
     * deadline has passed so the countdown never goes negative.
     */
    private String computeDelta(final Calendar stopTime) {
        final Calendar now = DateUtil.newInstance();

        if (now.after(stopTime)) {
            return "00:00";
        }

        return DateUtil.deltaInMMSS(stopTime.getTimeInMillis() - now.getTimeInMillis());
    }

    private void postToTranscript(
        final String commandName,
        final long sessionId,
        final long timeout,
        final CommunicationsWaitForEvent.Outcome outcome) {

        // The transcript entry is attached to the owner host's comms device, regardless of which
        // host the awaited request used.
        final CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));

        final CommunicationsWaitForResponse command = new CommunicationsWaitForResponse(
            commsDevice,
            getTestSessionId(),
            getTestCaseId(),
            getStepId(),
            commandName,
            sessionId,
            timeout,
            outcome);

        // The message id returned for the transcript entry is used to attach a readable comment,
        // for example "Wait For Response" followed by the command name and RECEIVED.
        final MessageIdType messageId = sendToTranscript(command);

        setComment(messageId, "Wait For Response %s - %s", commandName, outcome);
    }
}
