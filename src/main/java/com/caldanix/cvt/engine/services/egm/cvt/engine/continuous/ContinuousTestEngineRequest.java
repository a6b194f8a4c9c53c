/*
 * Holds, in final fields, one transcript message together with its parsed DOM and its G2S command,
 * as handed to continuous test cases. Most getters forward to the command, while the message end,
 * message id, comment, intentional error flag and marker flag come from the transcript message.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.continuous;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.NonSchemaBasedCommand;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.Calendar;

import org.w3c.dom.Document;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.ValidateUtils;

/**
 *
 * @ThreadSafe
 */
public final class ContinuousTestEngineRequest
{
    private final AbstractG2SCommand command;
    private final Document document;
    private final TranscriptableMessage transcriptableMessage;
    /**
     * Each of the three arguments passes through ValidateUtils.notNull, and the returned value is
     * what gets stored.
     */
    public ContinuousTestEngineRequest(
            final TranscriptableMessage transcriptableMessage,
            final Document document, final AbstractG2SCommand command) {
        super();
        this.transcriptableMessage = ValidateUtils.notNull(transcriptableMessage);
        this.document = ValidateUtils.notNull(document);
        this.command = ValidateUtils.notNull(command);
    }
    public AbstractG2SCommand getCommand() {
        return this.command;
    }

    /**
     * The unchecked cast takes its type from the caller's assignment target, so a wrong type fails
     * with ClassCastException at the caller, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractG2SCommand> T getCommandGeneric() {
        return (T) this.command;
    }

    public long getCommandId() {
        return this.command.getCommandId();
    }

    public Calendar getDateTime() {
        return this.command.getDateTime();
    }

    public Calendar getDateTimeSent() {
        return this.command.getDateTimeSent();
    }

    public G2sCommandDevice getDevice() {
        return this.command.getDevice();
    }

    public Document getDocument() {
        return this.document;
    }

    public EgmId getEgmId() {
        return this.command.getEgmId();
    }

    public TranscriptableMessage.Transcript2MessageEnd getEnd() {
        return this.transcriptableMessage.getEnd();
    }

    public String getErrorCode() {
        return this.command.getErrorCode();
    }

    public String getErrorText() {
        return this.command.getErrorText();
    }

    public HostId getHostId() {
        return this.command.getHostId();
    }

    public MessageIdType getMessageId() {
        return this.transcriptableMessage.getMessageId();
    }

    public Object getQualifiedCommandName() {
        return this.command.getQualifiedCommandName();
    }

    public G2SSchemaVersion getSchemaVersion() {
        return this.command.getSchemaVersion();
    }

    public long getSessionId() {
        return this.command.getSessionId();
    }

    public long getTimeToLive() {
        return this.command.getTimeToLive();
    }

    public TranscriptableMessage getTranscriptableMessage() {
        return this.transcriptableMessage;
    }

    /**
     * Tests the command object against the given class through ClassUtil.
     */
    public boolean isCommand(final Class<? extends AbstractG2SCommand> clazz) {
        return ClassUtil.isInstanceOf(this.command, clazz);
    }

    /**
     * Delegates the name match to the command itself.
     */
    public boolean isCommand(final String commandName) {
        return this.command.isCommand(commandName);
    }

    /**
     * Compares the message's comment with equals, so the match is exact and case-sensitive.
     */
    public boolean isComment(final String comment) {
        return getTranscriptableMessage().getComment().equals(comment);
    }

    /**
     * Exact equals comparison on the command's error code.
     */
    public boolean isErrorCode(final String errorCode) {
        return getErrorCode().equals(errorCode);
    }

    public boolean isErrorIntentional() {
        return this.transcriptableMessage.isErrorIntentional();
    }

    /**
     * The EGM is the CLIENT end of the transcript, and an end value that is neither CLIENT nor
     * HOST makes both this method and isFromHost false.
     */
    public boolean isFromEgm() {
        return this.transcriptableMessage.getEnd() == TranscriptableMessage.Transcript2MessageEnd.CLIENT;
    }

    public boolean isFromHost() {
        return this.transcriptableMessage.getEnd() == TranscriptableMessage.Transcript2MessageEnd.HOST;
    }

    /**
     * Unlike isCommand, this passes the command's Class object rather than the command itself.
     */
    public boolean isInstanceOf(final Class<?> clazz) {
        return ClassUtil.isInstanceOf(this.command.getClass(), clazz);
    }

    /**
     * Plain instanceof check on the wrapped command.
     */
    public boolean isNonSchemaBasedCommand() {
        return this.getCommand() instanceof NonSchemaBasedCommand;
    }

    public boolean isNotification() {
        return this.command.isNotification();
    }

    public boolean isRequest() {
        return this.command.isRequest();
    }

    public boolean isResponse() {
        return this.command.isResponse();
    }

    public boolean isSessionMore() {
        return this.command.isSessionMore();
    }

    public boolean isSessionRetry() {
        return this.command.isSessionRetry();
    }

    public boolean isTranscriptMarker() {
        return this.transcriptableMessage.isTranscriptMarker();
    }

    /**
     * Matches by the qualified command name instead of by class.
     */
    public boolean isTransportError() {
        return isCommand("communications.transportError");
    }

    /**
     * Shows only the transcript message, not the command or the document.
     */
    @Override
    public String toString() {
        return "ContinuousTestEngineRequest( "
                + "transcriptableMessage=" + this.transcriptableMessage + " )";
    }

    /**
     * Delegates to the command's own summary.
     */
    public String toSummary() {
        return this.command.toSummary();
    }
}
