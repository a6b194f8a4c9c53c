// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.reader): reads the record elements FileWriterProcessor writes.
package com.caldanix.gsa.common.transcript2.reader;

import com.caldanix.gsa.common.transcript2.engine.processor.file.FileWriterProcessor;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import uber.prime.types.XmlContent;

public abstract class G2sTranscript2Reader {
    private final G2SSchemaVersion schemaVersion;
    private final InputStream in;
    private final boolean closeWhenDone;

    protected G2sTranscript2Reader(final G2SSchemaVersion schemaVersion, final InputStream in,
            final boolean closeWhenDone) {
        this.schemaVersion = schemaVersion;
        this.in = in;
        this.closeWhenDone = closeWhenDone;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    /** Gets each record in file order. */
    protected abstract void onMessage(TranscriptableMessage message) throws InterruptedException;

    protected void read() throws G2sTranscript2ReaderException, InterruptedException {
        try {
            final XMLInputFactory factory = XMLInputFactory.newFactory();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            final XMLStreamReader r = factory.createXMLStreamReader(in);
            while (r.hasNext()) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                if (r.next() == XMLStreamConstants.START_ELEMENT && FileWriterProcessor.RECORD.equals(r.getLocalName())) {
                    final long id = Long.parseLong(r.getAttributeValue(null, "id"));
                    final String end = r.getAttributeValue(null, "end");
                    final boolean host = Boolean.parseBoolean(r.getAttributeValue(null, "host"));
                    final boolean intentional = Boolean.parseBoolean(r.getAttributeValue(null, "intentional"));
                    final String comment = r.getAttributeValue(null, "comment");
                    final String content = r.getElementText();
                    onMessage(new TranscriptableMessageImpl(new MessageIdType(id), new XmlContent(content),
                            TranscriptableMessage.Transcript2MessageEnd.valueOf(end), host, comment, intentional));
                }
            }
            r.close();
        } catch (final XMLStreamException | RuntimeException e) {
            throw new G2sTranscript2ReaderException("Cannot read the transcript: " + e.getMessage(), e);
        } finally {
            if (closeWhenDone) {
                try {
                    in.close();
                } catch (final java.io.IOException e) {
                    // Nothing more to read.
                }
            }
        }
    }

    public static class G2sTranscript2ReaderException extends Exception {
        private static final long serialVersionUID = 1L;

        public G2sTranscript2ReaderException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
