/*
 * Waits for a set of expected event reports by polling the step's transcript once per second until
 * a stop time computed from the timeout. waitFor re-reads every message since the step's start
 * message on each pass. processTranscript matches each new eventHandler.eventReport against the
 * awaited buckets, posts a RECEIVED CommunicationsWaitForEvent record for it and applies it to the
 * buckets. The wait ends when the buckets are empty, the user stops, a CANCEL DUT result appears,
 * or time runs out. Every exit calls flushOut so each key still held gets a record with NOT_NEEDED
 * or NOT_RECEIVED.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.tcd.Event;
import com.caldanix.cvt.core.types.tcd.Events;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsWaitForEvent;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sEvent;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import java.util.Calendar;
import java.util.Collection;
import java.util.Set;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;

public final class EventTracker extends LoggerProvider
{
    /**
     * Holds the events still awaited, keyed by a BucketKey built from an event report. It answers
     * emptiness, formatting and per-key lookups, and is updated through apply for each newly
     * matched report.
     */
    private final OneEventOfBuckets  oneEventOfBuckets;

    private final EgmStepSkeleton           parent;
    /**
     * This is the total wait, and it is also copied unchanged into every
     * CommunicationsWaitForEvent record this tracker posts.
     */
    private final UberDuration      timeout;

    public EventTracker(final GroovyEgmStepSkeleton parent, final Events events, final StepActivity activity, final UberDuration timeout)
    {
        super(parent);

        this.parent  = ValidateUtils.notNull(parent);
        this.timeout = ValidateUtils.notNull(timeout, "timeout cannot be null");

        this.oneEventOfBuckets = new OneEventOfBuckets(parent, getSchemaVersion(), activity, events);
    }

    /**
     * Returns true when nothing was expected or all buckets emptied before the stop time. Returns
     * false on a user stop, a CANCEL DUT result or a timeout.
     */
    public boolean waitFor(final TcdImplementationContext context)
    {
        infof("    EventTracker#waitFor");

        if (oneEventOfBuckets.isEmpty())
        {
            infof("        There are no events to wait for.");

            return true;
        }

        infof("        Start Step Message ID: %s", getStartStepMessageId());
        infof("        Timeout              : %s", DateUtil.deltaInHHMMSSmmm(timeout));

        oneEventOfBuckets.dump();

        // The deadline is fixed once, before polling. For example, a 90 s timeout gives now plus
        // 90000 ms, and the loop runs while the clock is before that.
        Calendar stopTime = DateUtil.newInstance();
        stopTime.add(Calendar.MILLISECOND, (int)timeout.asMilliseconds());

        stepUpdate("Waiting for %s%s ... %s", oneEventOfBuckets.format(), (isRetry() ? " to be retried." : ""), computeDelta(stopTime));

        CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));

        // Needed because the whole transcript since the step start is re-read on every poll. A
        // matched report must be posted and applied only once per message ID.
        Set<MessageIdType> processedEventReports = CollectionUtil.newSet("processedEventReports", MessageIdType.class);

        infof("        Timeout At           : %s", stopTime);

        // Holds the transcript size from the previous poll. It only decides whether
        // processTranscript logs in detail on this pass.
        int lastCount = 0;

        while (DateUtil.before(stopTime))
        {
            if (context.shouldWeStop())
            {
                infof("        User has stopped the test session.");

                flushOut(commsDevice, CommunicationsWaitForEvent.Outcome.NOT_NEEDED);

                return false;
            }

            Collection<? extends TranscriptableMessage> transcript = context.getTranscript(getStartStepMessageId());

            // A cancel is tested before the bucket check, so a poll that sees both a CANCEL result
            // and the last needed event still returns false.
            boolean cancelled = processTranscript(commsDevice, processedEventReports, transcript, stopTime, lastCount);

            lastCount = transcript.size();

            if (cancelled)
            {
                infof("        CANCEL has been hit.");

                flushOut(commsDevice, CommunicationsWaitForEvent.Outcome.NOT_NEEDED);

                return false;
            }

            if (areBucketsEmpty())
            {
                infof("        All needed events have arrived.");

                flushOut(commsDevice, CommunicationsWaitForEvent.Outcome.NOT_NEEDED);

                stepUpdate("");

                return true;
            }

            // sleep for one second
            //
            UberDuration.C_1_SECOND.sleep();
        }

        // Reached only when the stop time passes with events still outstanding, so the remaining
        // keys are recorded as NOT_RECEIVED.
        flushOut(commsDevice, CommunicationsWaitForEvent.Outcome.NOT_RECEIVED);

        infof("        Event Tracker has timed out waiting for events.");

        stepUpdate("");

        return false;
    }

    protected G2SSchemaVersion getSchemaVersion()
    {
        return parent.getSchemaVersion();
    }

    private boolean areBucketsEmpty()
    {
        return oneEventOfBuckets.areBucketsEmpty();
    }

    /*
     * Compute how much time there is left between 'now' and 'stopTime'
     */
    private String computeDelta(final Calendar stopTime)
    {
        Calendar now = DateUtil.newInstance();

        // Once the deadline has passed this returns "00:00" instead of a negative remaining time.
        if (now.after(stopTime))
        {
            return "00:00";
        }

        return DateUtil.deltaInMMSS(stopTime.getTimeInMillis() - now.getTimeInMillis());
    }

    /**
     * Resolution order is the report's own text if non-empty, then the text from the schema
     * version's event set, then "Undefined". flushOut passes an empty text, so its records always
     * take the schema text or "Undefined".
     */
    private String computeEventText(final String eventCode, final String eventText)
    {
        if (!eventText.isEmpty())
        {
            return eventText;
        }

        // Check to see if we have the event code in our g2s definitions

        G2sEvent g2sEvent = getSchemaVersion().getEventSet().getEvent(eventCode);
        if (g2sEvent != null)
        {
            return g2sEvent.getEventText();
        }

        return "Undefined";
    }

    /**
     * For each key the buckets still return, posts a record with the given outcome. The awaited
     * Event stands in for a received one and supplies the code and optional flag.
     */
    private void flushOut(final CommunicationsDevice commsDevice, final CommunicationsWaitForEvent.Outcome outcome)
    {
        Event          event;
        OneEventOfBucket.BucketKey     key;

        for (OneEventOfBucket.BucketKey k : oneEventOfBuckets.getKeys())
        {
            key   = k;
            event = oneEventOfBuckets.getEvent(key);

            postToTranscript(commsDevice, key.getTargetDevice(), event.getEventCode().getValue(), "", event, outcome);
        }
    }

    private <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId)
    {
        return parent.getDevice(clazz, hostId);
    }

    private HostId getHostId(final HostType hostType)
    {
        return parent.getHostId(hostType);
    }

    private MessageIdType getStartStepMessageId()
    {
        return parent.getStartStepMessageId();
    }

    private GUID getStepId()
    {
        return parent.getStepId();
    }

    private TestCaseId getTestCaseId()
    {
        return parent.getTestCaseId();
    }

    private TestSessionId getTestSessionId()
    {
        return parent.getTestSessionId();
    }

    private boolean isRetry()
    {
        return oneEventOfBuckets.isRetry();
    }

    private void postToTranscript(final CommunicationsDevice commsDevice,
            final G2sDeviceIdentifier targetDevice,
            final String eventCode,
            final String eventText,
            final Event receivedEvent,
            final CommunicationsWaitForEvent.Outcome outcome)
    {
        String text = computeEventText(eventCode, eventText);

        // The record carries the configured timeout rather than the time actually waited, together
        // with the event's optional flag and the outcome.
        CommunicationsWaitForEvent command = new CommunicationsWaitForEvent(
                commsDevice,
                this.getTestSessionId(),
                this.getTestCaseId(),
                this.getStepId(),
                targetDevice,
                eventCode,
                text,
                timeout.asMilliseconds(),
                receivedEvent.isOptional(),
                outcome
        );

        MessageIdType messageId = sendToTranscript(command);

        // Labels the new transcript entry with "Optional " prefixed when the event is optional,
        // then the event code and the outcome.
        setComment(
                messageId,
                "Wait For %sEvent %s - %s",
                (receivedEvent.isOptional() ? "Optional " : ""),
                eventCode,
                outcome
        );
    }

    /**
     * Walks the messages in transcript order and returns true as soon as a CANCEL DUT result is
     * found, ignoring the messages after it. Event reports that fail schema validation are
     * skipped.
     */
    private boolean processTranscript(final CommunicationsDevice                    commsDevice,
            final Set<MessageIdType>                      processedEventReports,
            final Collection<? extends TranscriptableMessage>  transcript,
            final Calendar                                stopTime,
            final int                                     lastCount)
    {
        boolean cancelled = false;

        boolean display = (lastCount != transcript.size());

        if (display) infof("            Process Current Transcript");

        for (TranscriptableMessage message : transcript)
        {
            if (display)
            {
                infof("                Consider: %6.6s %s", message.getMessageId(), message.getQualifiedCommandName());
            }

            // A DUT result with a CANCEL outcome ends the event wait.
            //
            if (message.isCommand("communications.dutResult"))
            {
                // The match is textual: the message content must contain the string form of
                // DutOutcome.CANCEL wrapped in double quotes.
                if (message.getContent().contains("\"" + DutOutcome.CANCEL.toString() + "\""))
                {
                    cancelled = true;

                    break;
                }
            }
            else if (message.isCommand("eventHandler.eventReport"))
            {
                OneEventOfBucket.BucketKey bucketKey;
                try
                {
                    G2sMessage msg = G2SMessageFactory.getInstance(message, parent.getSchemaVersion());

                    EventHandlerEventReport eventReport = new EventHandlerEventReport(msg);

                    bucketKey = new OneEventOfBucket.BucketKey(eventReport);

                    if (display)
                    {
                        infof("                    EventReport: %s @ %s", eventReport, eventReport.getEventReport().getDevice());
                        infof("                    Key        : %s", bucketKey);
                    }
                }
                catch (G2SMessageValidationException e)
                {
                    continue;
                }

                // Skips a report already handled on an earlier poll, so postToTranscript and apply
                // run at most once per message ID.
                if (!processedEventReports.contains(message.getMessageId()))
                {
                    // A report whose key is not awaited is only logged, with a separate message
                    // when its event code is expected but came from another device. Its ID is not
                    // recorded, so it is looked at again on every poll. The continue also skips
                    // the status update below.
                    if (!oneEventOfBuckets.containsKey(bucketKey))
                    {
                        String eventText = computeEventText(message.getEventCode(), message.getEventText());

                        if (oneEventOfBuckets.containsEvent(message.getEventCode()))
                        {
                            if (display)
                            {
                                infof("                    + Received unexpected event from the wrong device #%s %s [%s]", message.getMessageId(), message.getEventCode(), eventText);
                            }
                        }
                        else
                        {
                            if (display)
                            {
                                infof("                    + Received unexpected event #%s %s [%s]", message.getMessageId(), message.getEventCode(), eventText);
                            }
                        }

                        continue;
                    }

                    Event receivedEvent = oneEventOfBuckets.getEvent(bucketKey);

                    String eventText = computeEventText(message.getEventCode(), message.getEventText());

                    // A key can be present without an Event. Such a report is logged as unexpected
                    // but is still recorded and applied.
                    if (receivedEvent != null)
                    {
                        if (display)
                        {
                            infof("                    + Received %sevent #%s %s [%s]", ((receivedEvent.isOptional()) ? "optional " : ""), message.getMessageId(), message.getEventCode(), eventText);
                        }

                        // Unlike flushOut, this passes the report's own event text, so
                        // computeEventText uses it whenever it is non-empty.
                        postToTranscript(commsDevice, bucketKey.getTargetDevice(), message.getEventCode(), message.getEventText(), receivedEvent, CommunicationsWaitForEvent.Outcome.RECEIVED);
                    }
                    else if (display)
                    {
                        infof("                    + Received unexpected event #%s %s [%s]", message.getMessageId(), message.getEventCode(), eventText);
                    }

                    processedEventReports.add(message.getMessageId());

                    oneEventOfBuckets.apply(message);
                }

                if (!oneEventOfBuckets.isEmpty())
                {
                    stepUpdate("Waiting for %s%s ... %s.", oneEventOfBuckets.format(), (isRetry() ? " to be retried." : ""), computeDelta(stopTime));
                }
            }
        }

        // Refreshes the countdown once more after the scan, so the displayed remaining time
        // advances even on polls with no event reports.
        if (!oneEventOfBuckets.isEmpty())
        {
            stepUpdate("Waiting for %s%s ... %s.", oneEventOfBuckets.format(), (isRetry() ? " to be retried." : ""), computeDelta(stopTime));
        }

        return cancelled;
    }

    private MessageIdType sendToTranscript(final CommunicationsWaitForEvent command)
    {
        return parent.sendToTranscript(command);
    }

    private void setComment(final MessageIdType messageId, final String msg, Object... args)
    {
        parent.setComment(messageId, msg, args);
    }

    private void stepUpdate(final String msg, Object... args)
    {
        parent.stepUpdate(msg, args);
    }
}
