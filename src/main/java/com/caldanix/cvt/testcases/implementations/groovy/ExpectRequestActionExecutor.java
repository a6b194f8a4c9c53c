/*
 * Carries out an expect-request action: it waits up to a timeout for the named command to show up
 * for the target device and records the result in the transcript. An ifEvent or ifRequest
 * precondition that is not met makes execute return before expectRequest, with no wait and no
 * record. Otherwise execute polls once per second, calling createT3 for a fresh lookup and taking
 * its first matching message. It then always posts a CommunicationsWaitForRequest with the outcome
 * and passes any found command on to the event checker.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.ExpectRequestAction;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsWaitForEvent;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsWaitForRequest;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import java.util.Calendar;

import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;

public class ExpectRequestActionExecutor extends ActionExecutor
{
    private final ExpectRequestAction action;

    public ExpectRequestActionExecutor(final GroovyStep parent, final ExpectRequestAction action)
    {
        super(parent);

        this.action = action;
    }

    @Override
    void execute()
    {
        UnitTestData unitTestData = getUnitTestData(action);

        infof("    ExpectRequestActionExecutor#execute");
        infof("        Action           : %s", action);

        Calendar      stopTime;
        boolean       forever;
        UberDuration timeout = computeTimeOut(action.getTimeOut());

        // Long.MAX_VALUE marks an unlimited wait. A fixed far-future stop time is used because
        // adding Long.MAX_VALUE to the current time would overflow a long.
        if (timeout.asMilliseconds() == Long.MAX_VALUE)
        {
            infof("        Timeout          : forever");

            stopTime = DateUtil.FAR_IN_THE_FUTURE;
            forever  = true;
        }
        else
        {
            infof("        Timeout          : %s [%dms]", timeout, timeout.asMilliseconds());

            stopTime = DateUtil.newInstance(DateUtil.getCurrentTimeMillis() + timeout.asMilliseconds());
            forever  = false;
        }

        infof("        Stop Time        : %s", stopTime);
        infof("        unitTestData     : %s", unitTestData);

        // A missing event report for ifEvent stops the action here, before expectRequest, so
        // nothing is awaited or posted.
        if (!action.getIfEvent().isEmpty())
        {
            infof("        If Event: %s", action.getIfEvent());

            T3 t3 = createT3();

            TranscriptableMessage eventReport = t3.getEventReport(new EventCode(action.getIfEvent()));

            if (eventReport == null)
            {
                infof("            The event did not arrive.  We will not wait for the request.");

                return;
            }

            infof("            The event arrived.  We will wait for the request.");
        }

        // Checked after ifEvent, so when both are set both must hold for the wait to run.
        if (!action.getIfRequest().isEmpty())
        {
            infof("        If Request: %s", action.getIfRequest());

            if (!isActionSuccessful(action.getIfRequest()))
            {
                infof("            The previous request was not successful. We will not wait for the request..");

                return;
            }

            infof("            The previous request was successful.  We will wait for the request.");
        }

        expectRequest(action.getCommand(), getBinding(), unitTestData);

        // Used only for the countdown text. For example, a 10000 ms timeout shows 10000 ms on the
        // first pass, then 9000 ms after the first sleep, and so on.
        long remainingMillis = timeout.asMilliseconds();

        // Stays NOT_RECEIVED if the stop time passes without a match, becomes INTERRUPTED on a
        // stop request, and becomes RECEIVED when the command is found.
        CommunicationsWaitForEvent.Outcome outcome = CommunicationsWaitForEvent.Outcome.NOT_RECEIVED;

        int count = 0;

        TranscriptableMessage command = null;

        AbstractDevice targetDevice = getDevice(action.getDeviceId());

        infof("        Target Device    : %s", targetDevice);

        while (DateUtil.isNowLessThan(stopTime))
        {
            if (isStopRequested())
            {
                stepUpdate("Interrupting test case to stop test session.");

                outcome = CommunicationsWaitForEvent.Outcome.INTERRUPTED;

                break;
            }

            if (forever)
            {
                stepUpdate("Waiting for %s[%s] %s ... %s",
                        action.getCommand(),
                        targetDevice.getDeviceId(),
                        (action.getExpectedSessionType() == G2sSessionType.NOTIFICATION) ? "notification" : "request",
                        "forever.");
            }
            else
            {
                stepUpdate("Waiting for %s[%s] %s ... %s",
                        action.getCommand(),
                        targetDevice.getDeviceId(),
                        (action.getExpectedSessionType() == G2sSessionType.NOTIFICATION) ? "notification" : "request",
                        DateUtil.deltaInMMSS(remainingMillis));
            }

            UberDuration.C_1_SECOND.sleep();

            if (!forever)
            {
                remainingMillis -= UberDuration.C_1_SECOND.asMilliseconds();
            }

            T3 t3 = createT3();

            // The lookup is dumped only when its size changed since the last pass, which keeps the
            // log from repeating every second.
            if (count != t3.getSize())
            {
                count = t3.getSize();

                infof("            Check T3");

                dump(t3, "            ");
            }

            // Asks for the first message with the action's command name for the target device's ID
            // and thisEnd(). A non-null result ends the wait.
            command = t3.getFirstMessage(action.getCommand(), targetDevice.getDeviceId(), this.thisEnd());

            if (command != null)
            {
                infof("        Command: %s", command);

                outcome = CommunicationsWaitForEvent.Outcome.RECEIVED;

                break;
            }

        }

        // A transcript record is posted for every outcome, including timeout and interrupt. The
        // event checker receives a command only when one was found.
        postToTranscript(action.getCommand(), timeout, outcome);
        sendToEventChecker(command);
    }

    /**
     * The record stores the configured timeout and the expected session type, and the comment says
     * Notification or Request to match that type.
     */
    private void postToTranscript(final String commandName, final UberDuration timeout, final CommunicationsWaitForEvent.Outcome outcome)
    {
        CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));

        CommunicationsWaitForRequest command = new CommunicationsWaitForRequest(
                commsDevice,
                this.getTestSessionId(),
                this.getTestCaseId(),
                this.getStepId(),
                commandName,
                action.getExpectedSessionType(),
                timeout.asMilliseconds(),
                outcome
        );

        MessageIdType messageId = sendToTranscript(command);

        setComment(
                messageId,
                "Wait For %s %s - %s",
                (action.getExpectedSessionType() == G2sSessionType.NOTIFICATION ? "Notification" : "Request"),
                commandName,
                outcome
        );
    }

    /**
     * Converts the matched message into a G2sMessage, then into an AbstractG2SCommand, both for
     * the current schema version. A null message or a failure at either step returns silently, so
     * the AbstractG2SCommand overload is never reached.
     */
    private void sendToEventChecker(final TranscriptableMessage command)
    {
        if (command == null) return;

        G2sMessage message;
        try
        {
            message = G2SMessageFactory.getInstance(command, this.getSchemaVersion());
        }
        catch (G2SMessageValidationException e)
        {
            return;
        }

        AbstractG2SCommand cmd;
        try
        {
            cmd = new G2sCommandFactory(this.getSchemaVersion()).newInstance(message);
        }
        catch (G2sCommandFactory.G2sCommandFactoryException e)
        {
            return;
        }

        sendToEventChecker(cmd);
    }
}
