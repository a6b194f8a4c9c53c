/*
 * Fills in the G2S header fields of a command and posts it as a GSA message to the transcript
 * engine. Construct the object with the header values, call execute once, and then read
 * getMessageId. The session id is random, and the session type follows from the command's class.
 */
package com.caldanix.cvt.engine.services.types;

import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineImplFacade;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.XmlContent;
import uber.prime.utils.RandomUtil;

/**
 * Posts a G2S command to the transcript.
 */
public final class SendCommandToTranscript extends LoggerProvider {

    /**
     * The random session id is reduced modulo this value, so its magnitude stays below 999999.
     */
    private static final long MAX_SESSION_ID = 999999L;
    private final G2SSchemaVersion schemaVersion;
    private final AbstractG2SCommand command;
    private final EgmId egmId;
    private final long commandId;
    private final TranscriptManager.Direction direction;
    private final TranscriptManager.End end;
    private final HostId hostId;
    /**
     * Holds ZERO until execute posts the message successfully.
     */
    private MessageIdType messageId;

    public SendCommandToTranscript(final G2SSchemaVersion schemaVersion, final AbstractG2SCommand command, final EgmId egmId, final long commandId, final TranscriptManager.Direction direction, final TranscriptManager.End end, final HostId hostId) {
        super(SendCommandToTranscript.class, "transcript-send-command-" + commandId);
        this.schemaVersion = schemaVersion;
        this.command = command;
        this.egmId = egmId;
        this.commandId = commandId;
        this.direction = direction;
        this.end = end;
        this.hostId = hostId;
        // If execute is never called or XML conversion fails, getMessageId returns this ZERO
        // value.
        this.messageId = MessageIdType.ZERO;
    }

    /**
     * Perform the command save request.
     *
     * @return the posted message, or null if the command could not be converted to XML
     */
    public TranscriptableMessage execute() {

        ///////////////////////////////////////////////////
        // Fill in the required fields of the command
        ///////////////////////////////////////////////////
        command.setSchemaVersion(schemaVersion);
        command.setEgmId(egmId);
        command.setCommandId(commandId);
        // Each call picks a new session id. For example, a random value of 1234567 gives 1234567 %
        // 999999 = 234568.
        command.setSessionId(Math.abs(RandomUtil.nextLong()) % MAX_SESSION_ID);
        command.setHostId(hostId);

        // Request classes are checked first and response classes second. Any other command is
        // labelled a notification.
        if (command instanceof HostRequest || command instanceof EgmRequest) {
            command.setSessionType(G2sSessionType.REQUEST);
        } else if (command instanceof HostResponse || command instanceof EgmResponse) {
            command.setSessionType(G2sSessionType.RESPONSE);
        } else {
            command.setSessionType(G2sSessionType.NOTIFICATION);
        }

        /////////////////////////////////////////////////
        // SAVE to transcript
        /////////////////////////////////////////////////

        try {
            // toXML can throw G2SMessageValidationException. In that case the catch below logs the
            // error, nothing is posted, and messageId stays unchanged.
            XmlContent content = command.toXML();
            TranscriptManager.TranscriptGsaMessage gsaMessage = new TranscriptManager.TranscriptGsaMessage(content, direction, end, schemaVersion);
            TranscriptableMessage transcriptableMessage = Transcript2EngineImplFacade.getEngine().postGsaMessage(gsaMessage);

            // Records the id the engine assigned to the message, so that callers can read it after
            // execute returns.
            this.messageId = transcriptableMessage.getMessageId();
            return transcriptableMessage;

        } catch (final G2SMessageValidationException e) {
            // The error is logged with the command's class name and then null is returned, so
            // callers must check the result for null.
            errorf(e, "Unable to convert %s to XML", command.getClass());
            return null;
        }
    }

    /**
     * Returns ZERO until execute has posted the message.
     */
    public MessageIdType getMessageId() {
        return messageId;
    }

}
