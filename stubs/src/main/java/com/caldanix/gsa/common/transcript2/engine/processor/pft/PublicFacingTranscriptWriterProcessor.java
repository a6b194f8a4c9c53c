// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.engine.processor.pft): the public-facing transcript.
package com.caldanix.gsa.common.transcript2.engine.processor.pft;

import com.caldanix.gsa.common.transcript2.engine.processor.MessageProcessor;
import com.caldanix.gsa.common.transcript2.engine.processor.file.FileWriterProcessor;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import uber.prime.types.UberStringBuilder;

/**
 * Writes, per message, a message element with id, time, command, session and error code, and the
 * G2S XML itself inline. Transcript markers are left out.
 */
public class PublicFacingTranscriptWriterProcessor implements MessageProcessor {
    private final File file;
    private PrintWriter out;

    public PublicFacingTranscriptWriterProcessor(final File file) throws IOException {
        this.file = file;
        this.out = new PrintWriter(file, StandardCharsets.UTF_8.name());
        out.println("<transcript>");
    }

    @Override
    public synchronized void process(final TranscriptableMessage message) {
        if (out == null || message.isTranscriptMarker()) {
            return;
        }
        final UberStringBuilder sb = new UberStringBuilder();
        Utils.toRecordDirect(message, sb);
        out.println(sb);
        out.flush();
    }

    @Override
    public synchronized void close() {
        if (out != null) {
            out.println("</transcript>");
            out.close();
            out = null;
        }
    }

    @Override
    public String toString() {
        return "PublicFacingTranscriptWriterProcessor( " + file + " )";
    }

    public static final class Utils {
        private Utils() {
        }

        public static void toRecordDirect(final TranscriptableMessage message, final UberStringBuilder sb) {
            if (message.isTranscriptMarker()) {
                return;
            }
            String xml = message.getContent() == null ? "" : message.getContent().getContent();
            xml = xml.replaceFirst("^<\\?xml[^>]*\\?>\\s*", "");
            sb.append("<message id=\"").append(message.getMessageId().getValue()).append('"')
                    .append(" command=\"").append(FileWriterProcessor.Utils.escape(message.getQualifiedCommandName()))
                    .append('"')
                    .append(" sessionId=\"").append(message.getSessionId().getValue()).append('"')
                    .append(" errorCode=\"").append(FileWriterProcessor.Utils.escape(message.getErrorCode()))
                    .append("\">").append(xml).append("</message>");
        }
    }
}
