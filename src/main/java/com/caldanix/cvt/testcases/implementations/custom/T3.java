package com.caldanix.cvt.testcases.implementations.custom;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage.Transcript2MessageEnd;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageSelector;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;
import uber.prime.utils.ClassUtil.InvokedByGroovy;
import uber.prime.utils.ValidateUtils;

/**
 * The T3 object holds a collection of TranscriptableMessage object based on a specific criteria.  They can
 * then be retrieved by a variety of convenience methods that are needed for writing unit tests.
 */
public class T3
        extends LoggerProvider
        implements UberCollection, TranscriptableMessageSelector
{
    /**
     * Exceptions from the T3 object.
     */
    public static final class T3Exception
            extends UberException
    {
        private static final long serialVersionUID = 1L;

        T3Exception(final Exception e)
        {
            super(e);
        }
    }


    /**
     * Kept in the order received. Every lookup scans from the front and returns the earliest
     * match, so insertion order decides which message is found.
     */
    private final List<TranscriptableMessage> messages;


    /**
     * Create a new T3 object.
     *
     * @param parent
     *      The parent object.
     * @param startMessageId
     *      The starting MessageIdType.
     */
    public T3(final EgmStepSkeleton parent, final MessageIdType startMessageId)
    {
        super(TcdImplementation.class, "t3");

        debugf("T3.<init>");
        debugf("    stepId: %s", parent.getStepId());

        // Only the slice belonging to this step is kept; see processMessages.
        final Collection<? extends TranscriptableMessage> testCaseMessages = parent.getParent().getTranscript(startMessageId);
        this.messages = processMessages(testCaseMessages, parent.getStepId());
    }


    /**
     * Create a new T3 object.
     *
     * @param tcdImpl
     *      The parent object.
     * @param startMessageId
     *      The starting MessageIdType.
     */
    @InvokedByGroovy
    public T3(final TcdImplementation tcdImpl, final MessageIdType startMessageId)
    {
        super(TcdImplementation.class, "t3");

        debugf("T3.<init>");

        this.messages = new ArrayList<>();

        // Unlike the step-based constructor, the whole transcript from startMessageId is kept,
        // with messages from every step.
        this.messages.addAll(tcdImpl.getTranscript(startMessageId));
    }


    /**
     * Create a new T3 object.
     *
     * @param t2Api
     *      The T2ServiceApi.
     * @param testSessionId
     *      The TestSessionId.
     * @param startMessageId
     *      The starting MessageIdType.
     */
    public T3(final Transcript2ServiceApi t2Api, final TestSessionId testSessionId, final MessageIdType startMessageId)
    {
        super(TcdImplementation.class, "t3");

        debugf("T3.<init>");

        this.messages = new ArrayList<>();

        // Records for all EGMs are read, with no step filtering.
        this.messages.addAll(t2Api.getTranscriptRecords(testSessionId.toDatabaseName(), EgmId.ALL, startMessageId, 5000, true));
    }


    /**
     * Create a new T3 object.
     *
     * @param clazz
     *      The TcdImplementation class.
     * @param component
     *      The name of the component.
     * @param parent
     *      The parent object.
     */
    protected T3(final Class<?> clazz, final String component, final EgmStepSkeleton parent)
    {
        super((Class) clazz, component);

        // Starts empty. Messages arrive only through addAll.
        this.messages = new ArrayList<>();

    }


    /**
     * Get the acknowledgement message for the supplied message.
     *
     * @param message
     *      The command message to get the acknowledgement message for.
     *
     * @return
     *      The acknowledgement message, or null if none could be found.
     */
    public TranscriptableMessage getAckMessage(final TranscriptableMessage message)
    {
        if (message == null)
        {
            return null;
        }

        if (message.getAssociatedAck() == null)
        {
            return null;
        }

        // The ack is matched by message ID and the entry held in this T3 is returned. An ack
        // outside the messages this T3 holds gives null.
        for (final TranscriptableMessage response : this.messages)
        {
            if (response.getMessageId().equals(message.getAssociatedAck().getMessageId()))
            {
                return response;
            }
        }

        return null;
    }


    /**
     * Get a list of response messages for the supplied message, although this collection should have either 0 or 1 elements in it.
     *
     * @param message
     *      The message to get the response messages for.
     *
     * @return
     *      The collection of response messages.
     */
    public List<TranscriptableMessage> getAllResponses(final TranscriptableMessage message)
    {
        final List<TranscriptableMessage> result = new ArrayList<>();

        // With no associated command, the message is treated as a command and its later responses
        // are collected. Otherwise it is itself a response, and the result holds the command it
        // answers. Unlike getAckMessage, message must not be null.
        if (message.getAssociatedCommand() == null)
        {
            // look at messages AFTER the supplied message
            for (final TranscriptableMessage response : this.messages)
            {
                // Message IDs order by transcript position, so anything at or before the supplied
                // message cannot be its response.
                if (response.getMessageId().lessThanOrEqualTo(message.getMessageId()))
                {
                    // skip messages prior to the supplied message
                    continue;
                }

                if (response.getSessionType() != G2sSessionType.RESPONSE)
                {
                    continue;
                }

                if (response.isTranscriptMarker())
                {
                    continue;
                }

                // Every later response on the same session is added, not just the first.
                if (response.getSessionId().equals(message.getSessionId()))
                {
                    result.add(response);
                }
            }
        }
        else
        {
            // look at messages BEFORE, but including, the supplied message
            for (final TranscriptableMessage response : this.messages)
            {
                if (response.getMessageId().equals(message.getAssociatedCommand().getMessageId()))
                {
                    result.add(response);
                }
            }
        }

        return result;
    }


    /**
     * Get the application response that relates to the supplied request message.
     *
     * @param requestMessage
     *      The request message to get the response for.
     *
     * @return
     *      The response message.
     */
    public TranscriptableMessage getApplicationResponse(final TranscriptableMessage requestMessage)
    {
        boolean inSession = false;

        // The first request on the supplied message's session opens the search, whether or not it
        // is requestMessage itself. The next response on that session is returned, and messages
        // before that request are never considered.
        for (final TranscriptableMessage message : this.messages)
        {
            if (!inSession)
            {
                if (message.isRequest() && message.getSessionId().equals(requestMessage.getSessionId()))
                {
                    inSession = true;
                }

                continue;
            }

            if (message.isResponse() && message.getSessionId().equals(requestMessage.getSessionId()))
            {
                return message;
            }
        }

        return null;
    }


    /**
     * Get the first dutResult communications command whose content contains the quoted supplied name.
     *
     * @param name
     *      The name of the DUT result to look for when looking for a communications.dutResult command.
     *
     * @return
     *      The communications.dutResult command, or null if one could not be found.
     */
    public TranscriptableMessage getDutResult(final String name)
    {
        for (final TranscriptableMessage response : this.messages)
        {
            if (!response.isCommand("communications.dutResult"))
            {
                continue;
            }

            // The name must appear wrapped in double quotes, so name abc matches "abc" but not
            // "abcd".
            if (!response.getContent().contains("\"" + name + "\""))
            {
                continue;
            }

            return response;
        }

        return null;
    }


    /**
     * Get the first eventReport message with an event-code value of the supplied value.
     *
     * @param eventCode
     *      The event code.
     *
     * @return
     *      The eventReport message, or null if none could be found.
     */
    @InvokedByGroovy
    public TranscriptableMessage getEventReport(final EventCode eventCode)
    {
        return getEventReport(eventCode, 0);
    }


    /**
     * Get the first eventReport message with an event-code value of the supplied value.
     *
     * @param eventCode
     *      The event code.
     * @param index
     *      The index of the first matching message to get.
     *
     * @return
     *      The eventReport message, or null if none could be found.
     */
    public TranscriptableMessage getEventReport(final EventCode eventCode, final int index)
    {
        // Index 0 returns the first match and 2 the third. A negative index never reaches zero, so
        // the whole list is scanned and null is returned.
        int matchesToSkip = index;

        for (final TranscriptableMessage message : this.messages)
        {
            if (!message.isCommand("eventHandler.eventReport"))
            {
                continue;
            }

            // The message's event code text is compared with the EventCode's value.
            if (!message.getEventCode().equals(eventCode.getValue()))
            {
                continue;
            }

            if (matchesToSkip-- == 0)
            {
                return message;
            }
        }

        return null;
    }


    /**
     * Get the first event report with the supplied event code.  Note that this
     * is dependent on the T3 having been constructed properly.
     *
     * @param eventCode
     *      The event code to look for.
     *
     * @return
     *      The first eventHandler.eventReport message, or null if one could not be found.
     */
    @InvokedByGroovy
    public TranscriptableMessage getEventReport(final String eventCode)
    {
        return getEventReport( new EventCode(eventCode) );
    }


    /**
     * Get all the eventReports in the T3.
     *
     * @return
     *      The collection of eventReport messages.
     */
    @InvokedByGroovy
    public Collection<TranscriptableMessage> getEventReports()
    {
        final List<TranscriptableMessage> result = new ArrayList<>();

        for (final TranscriptableMessage message : this.messages)
        {
            if (message.isCommand("eventHandler.eventReport"))
            {
                result.add(message);
            }
        }

        return result;
    }


    /**
     * Get the first message in the table.
     *
     * @return
     *      The first message.
     */
    public TranscriptableMessage getFirstMessage()
    {
        return getFirstMessage(false);
    }


    /**
     * Get the first message in the table.
     *
     * @param transcriptMarkerOk
     *      {@code true} if it is ok to return the transcript marker, {@code false} to skip the marker and return the next message.
     *
     * @return
     *      The first message that matches the query, or null if no messages match.
     */
    @InvokedByGroovy
    public TranscriptableMessage getFirstMessage(final boolean transcriptMarkerOk)
    {
        for (final TranscriptableMessage message : this.messages)
        {
            if (!transcriptMarkerOk && message.isTranscriptMarker())
            {
                continue;
            }

            return message;
        }

        return null;
    }


    /**
     * Get the first message in the table.
     *
     * @param qualifiedCommandName
     *      The name of the qualified command.
     *
     * @return
     *      The first message that matches the query, or null if no messages match.
     */
    @InvokedByGroovy
    public TranscriptableMessage getFirstMessage(final String qualifiedCommandName)
    {
        ValidateUtils.notEmpty(qualifiedCommandName);

        // Transcript markers are not skipped here, unlike the no-argument form and
        // getFirstMessage(end).
        for (final TranscriptableMessage message : this.messages)
        {
            if (message.getQualifiedCommandName().equals(qualifiedCommandName))
            {
                return message;
            }
        }

        return null;
    }


    /**
     * Get the first message in the table.
     *
     * @param qualifiedCommandName
     *      The name of the qualified command.
     * @param deviceId
     *      The DeviceId of the device to look for.
     * @param end
     *      The "end", or the direction in which the message is travelling.
     *
     * @return
     *      The first message that matches the query, or null if nothing matches.
     */
    public TranscriptableMessage getFirstMessage(final String qualifiedCommandName, final DeviceId deviceId, final Transcript2MessageEnd end)
    {
        ValidateUtils.notEmpty(qualifiedCommandName);

        // Device IDs are compared as decimal text, so DeviceId 3 must equal the message's "3".
        final String deviceIdText = Integer.toString(deviceId.getValue());

        for (final TranscriptableMessage message : this.messages)
        {
            if (!message.getEnd().equals( end ))
            {
                continue;
            }

            if (!message.getQualifiedCommandName().equals( qualifiedCommandName ))
            {
                continue;
            }

            if (!message.getDeviceId().equals( deviceIdText ))
            {
                continue;
            }

            return message;
        }

        return null;
    }


    /**
     * Get the first message in the table.
     *
     * @param qualifiedCommandName
     *      The name of the qualified command.
     * @param end
     *      The "end", or the direction in which the message is travelling.
     *
     * @return
     *      The first message that matches the query, or null if nothing matches.
     */
    public TranscriptableMessage getFirstMessage(final String qualifiedCommandName, final Transcript2MessageEnd end)
    {
        ValidateUtils.notEmpty(qualifiedCommandName);

        for (final TranscriptableMessage message : this.messages)
        {
            if (!message.getEnd().equals( end ))
            {
                continue;
            }

            if (!message.getQualifiedCommandName().equals( qualifiedCommandName ))
            {
                continue;
            }

            return message;
        }

        return null;
    }


    /**
     * Get the first message in the table.
     *
     * @param end
     *      The "end", or the direction in which the message is travelling.
     *
     * @return
     *      The first message that matches the query, or null if no messages match.
     */
    @InvokedByGroovy
    public TranscriptableMessage getFirstMessage(final Transcript2MessageEnd end)
    {
        for (final TranscriptableMessage message : this.messages)
        {
            if (message.isTranscriptMarker())
            {
                continue;
            }

            if (message.getEnd() != end)
            {
                continue;
            }

            return message;
        }

        return null;
    }


    /**
     * Given the supplied parameters, get the first "index'th" message in the table.
     *
     * @param qualifiedCommandName
     *      The name of the qualified command.
     * @param end
     *      The "end", or the direction in which the message is travelling.
     * @param index
     *      The index of the first matching message to get.
     *
     * @return
     *      The first "index'th" message that matches the query, or null if the index is out of range.
     */
    public TranscriptableMessage getMessageByIndex(final String qualifiedCommandName, final Transcript2MessageEnd end, final int index)
    {
        ValidateUtils.notEmpty(qualifiedCommandName);

        int matchesToSkip = index;

        for (final TranscriptableMessage message : this.messages)
        {
            if (!message.getEnd().equals( end ))
            {
                continue;
            }

            if (!message.getQualifiedCommandName().equals( qualifiedCommandName ))
            {
                continue;
            }

            if (matchesToSkip-- == 0)
            {
                return message;
            }
        }

        return null;
    }


    /**
     * Get the messages contained in this object.
     *
     * @return
     *      The collection of messages in the T3.
     */
    @InvokedByGroovy
    public Collection<? extends TranscriptableMessage> getMessages()
    {
        // Returns the backing list itself, so changes made through it are seen by every lookup in
        // this T3.
        return this.messages;
    }


    /**
     * Given the supplied parameters, get the first "index'th" message in the table.
     *
     * @param qualifiedCommandName
     *      The name of the qualified command.
     * @param end
     *      The "end", or the direction in which the message is travelling.
     * @param index
     *      The index of the first matching message to get.
     *
     * @return
     *      The first "index'th" message that matches the query, or null if the index is out of range.
     */
    public TranscriptableMessage getMessageSentFromTcdByIndex(final String qualifiedCommandName, final Transcript2MessageEnd end, final int index)
    {
        ValidateUtils.notEmpty(qualifiedCommandName);

        int matchesToSkip = index;

        for (final TranscriptableMessage message : this.messages)
        {
            if (!message.getEnd().equals( end ))
            {
                continue;
            }

            // Only messages whose content carries step-id= count toward the index. Index 0 is the
            // first such message, not the first message with that command.
            if (!message.getContent().contains( "step-id=" ))
            {
                continue;
            }

            if (!message.getQualifiedCommandName().equals( qualifiedCommandName ))
            {
                continue;
            }

            if (matchesToSkip-- == 0)
            {
                return message;
            }
        }

        return null;
    }


    /**
     * Get the response message for the supplied message.
     *
     * @param message
     *      The command message to get the response for.
     *
     * @return
     *      The response message.
     */
    public TranscriptableMessage getResponse(final TranscriptableMessage message)
    {
        // Same split as getAllResponses, but only the first match is returned. Here isResponse()
        // decides what counts as a response, not the session type check used there.
        if (message.getAssociatedCommand() == null)
        {
            // look at messages AFTER the supplied message
            for (final TranscriptableMessage response : this.messages)
            {
                if (response.getMessageId().lessThanOrEqualTo(message.getMessageId()))
                {
                    // skip messages prior to the supplied message
                    continue;
                }

                if (!response.isResponse())
                {
                    continue;
                }

                if (response.isTranscriptMarker())
                {
                    continue;
                }

                if (response.getSessionId().equals(message.getSessionId()))
                {
                    return response;
                }
            }

            return null;
        }
        else
        {
            // look at messages BEFORE, but including, the supplied message
            for (final TranscriptableMessage response : this.messages)
            {
                if (response.getMessageId().equals(message.getAssociatedCommand().getMessageId()))
                {
                    return response;
                }
            }

            return null;
        }
    }


    /**
     * Get the response for the provided TranscriptableMessage that has a session ID of zero.
     *
     * @param message
     *      The TranscriptableMessage to get the response for.
     *
     * @return
     *      The TranscriptableMessage, or null if one could not be found.
     */
    public TranscriptableMessage getResponseWithNoSessionId(final TranscriptableMessage message)
    {
        boolean found = false;

        // Messages up to the supplied one are passed over. The first non-ack message after it with
        // a zero session ID is returned. If the supplied message is not in this T3, the result is
        // always null.
        for (final TranscriptableMessage response : this.messages)
        {
            if (response.getMessageId().equals( message.getMessageId() ) )
            {
                found = true;
                continue;
            }

            // G2S acks are skipped even when their session ID is zero.
            if (response.isG2sAck())
            {
                continue;
            }

            if (found && response.getSessionId().isZero())
            {
                return response;
            }
        }

        return null;
    }



    /**
     * Get the second message in the table.
     *
     * @param qualifiedCommandName
     *      The name of the qualified command.
     *
     * @return
     *      The second message that matches the command, or null if none could be found.
     */
    public TranscriptableMessage getSecondMessage(final String qualifiedCommandName)
    {
        ValidateUtils.notEmpty(qualifiedCommandName);

        int count = 0;

        for (final TranscriptableMessage message : this.messages)
        {
            if (!message.getQualifiedCommandName().equals( qualifiedCommandName ))
            {
                continue;
            }

            // Every message with the command name counts, transcript markers included. The second
            // hit is returned.
            if (++count == 2)
            {
                return message;
            }
        }

        return null;
    }


    /**
     * Get the number of messages in the T3.
     *
     * @return
     *      The number of messages in the T3.
     */
    public int getSize()
    {
        return this.messages.size();
    }


    /**
     * Find a waitForEvent with a matching target device and event code, and return the TranscriptableMessage.
     *
     * @param targetDevice
     *      The device with the event.
     * @param eventCode
     *      The event code.
     *
     * @return
     *      The waitForEvent message, if one is found, otherwise null.
     */
    public TranscriptableMessage getWaitForEvent(final G2sDeviceIdentifier targetDevice, final EventCode eventCode)
    {
        // The event code value goes straight into the regex, so value V searches for
        // event-code="V" anywhere in the content.
        final Pattern pattern = Pattern.compile("event-code=\"" + eventCode.getValue() + "\"");
        final Pattern classPattern = Pattern.compile("target-device-class=\"" + targetDevice.getDeviceClass().getFacet() + "\"");
        final Pattern idPattern = Pattern.compile("target-device-id=\"" + targetDevice.getDeviceId().getValue() + "\"");

        for (final TranscriptableMessage waitFor : this.messages)
        {
            if (!waitFor.isCommand("communications.waitForEvent"))
            {
                continue;
            }

            final String content = waitFor.getContent().getContent();
            final Matcher matcher = pattern.matcher(content);
            if (matcher.find() && classPattern.matcher(content).find() && idPattern.matcher(content).find())
            {
                return waitFor;
            }
        }

        return null;
    }


    /**
     * Retrieve a specific waitForResponse based on the supplied session ID.
     *
     * @param command
     *      The command to wait for.
     * @param sessionId
     *      The response session ID.
     *
     * @return
     *      The matching waitForResponse, or null if none could be found.
     */
    public TranscriptableMessage getWaitForResponse(final String command, final long sessionId)
    {
        for (final TranscriptableMessage response : this.messages)
        {
            if (!response.isCommand("communications.waitForResponse"))
            {
                continue;
            }

            // The search text starts with a colon, so the attribute must be preceded by one.
            // sessionId 42 looks for :response-session-id="42".
            if (!response.getContent().contains( ":response-session-id=\"" + sessionId + "\"" ))
            {
                continue;
            }

            return response;
        }

        return null;
    }


    public boolean isEmpty()
    {
        return this.messages.isEmpty();
    }


    @Override
    public String toString()
    {
        return "T3( messages=" + this.messages.size() + " )";
    }


    /**
     * Add messages to the T3.
     *
     * @param newMessages
     *      The messages to add.
     */
    protected void addAll(final Collection<? extends TranscriptableMessage> newMessages)
    {
        this.messages.addAll(newMessages);
    }


    /**
     * Take the messages that came in from the T2ServiceApi and process them into this T3 object.
     *
     * @param testCaseMessages
     *      The messages coming in from the T2 service.
     * @param stepId
     *      The ID of the step this T3 is associated with.
     *
     * @return
     *      The processed messages.
     */
    protected List<TranscriptableMessage> processMessages(final Collection<? extends TranscriptableMessage> testCaseMessages, final GUID stepId)
    {
        final List<TranscriptableMessage> result = new ArrayList<>();

        // Collection starts at the startStep whose content contains this step's GUID and stops
        // after the matching endStep. Both bounds are kept. Without that endStep, everything after
        // the start is kept. Other steps' messages outside the bounds are dropped.
        boolean collect = false;
        for (final TranscriptableMessage testCaseMessage : testCaseMessages)
        {
            debugf("    testCaseMessage: %s", testCaseMessage);

            // filter out any messages from other steps
            if (!collect
                    && testCaseMessage.getQualifiedCommandName().equals("communications.startStep")
                    && testCaseMessage.getContent().contains(stepId.getGuid()))
            {
                debugf("        Start collecting.");
                collect = true;
            }

            if (!collect)
            {
                continue;
            }

            debugf("        Add message.");
            result.add(testCaseMessage);

            if (testCaseMessage.getQualifiedCommandName().equals("communications.endStep")
                    && testCaseMessage.getContent().contains(stepId.getGuid()))
            {
                debugf("        Done.");
                break;
            }
        }

        // An empty result is still returned. The warning dumps every received message to show why
        // no startStep matched.
        if (result.isEmpty())
        {
            warnf("T3 is empty.  Here is the data we received from the T2 service.");

            for (final TranscriptableMessage testCaseMessage : testCaseMessages)
            {
                warnf( "* %s", testCaseMessage );
            }
        }

        return result;
    }
}
