/*
 * Writes one G2S ack into the transcript: execute stamps the ack with the schema version,
 * serializes it to XML, wraps it with the given direction and end, and posts it to the transcript
 * engine linked to the message it acknowledges. A validation failure during serialization is
 * logged and not thrown, so the caller carries on.
 */
package com.caldanix.cvt.engine.services.egm.smarthost.demo;

import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineImplFacade;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.messages.G2SACK;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.threads.ShortRunningThread;
import uber.prime.types.XmlContent;

public class SendAckToTranscriptThread extends ShortRunningThread {

    private final G2SACK ack;

    private final TranscriptManager.Direction direction;

    private final TranscriptManager.End end;

    private final TranscriptableMessage originalTranscriptMessage;

    private final G2SSchemaVersion schemaVersion;

    public SendAckToTranscriptThread(final G2SSchemaVersion schemaVersion, final G2SACK ack,
            final TranscriptManager.Direction direction, final TranscriptManager.End end,
            final TranscriptableMessage originalTranscriptMessage) {
        super("transcript-send-ack");

        this.schemaVersion = schemaVersion;
        this.ack = ack;
        this.direction = direction;
        this.end = end;
        this.originalTranscriptMessage = originalTranscriptMessage;
    }

    @Override
    protected void execute() {
        // The ack object itself is changed before it is serialized.
        ack.setSchemaVersion(schemaVersion);

        try {
            XmlContent content = ack.toXML();
            TranscriptManager.TranscriptGsaMessage gsaMessage =
                    new TranscriptManager.TranscriptGsaMessage(content, direction, end, schemaVersion);
            Transcript2EngineImplFacade.getEngine().postGsaMessage(gsaMessage, originalTranscriptMessage);
        } catch (G2SMessageValidationException e) {
            errorf(e, "Unable to convert %s to XML", ack.getClass());
        }
    }
}
