// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.engine.processor.file): writes records to a transcript file.
package com.caldanix.gsa.common.transcript2.engine.processor.file;

import com.caldanix.gsa.common.transcript2.engine.processor.MessageProcessor;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import uber.prime.types.UberStringBuilder;

/**
 * Writes one record element per message inside a g2s-transcript root; G2sTranscript2Reader reads
 * the file back.
 */
public class FileWriterProcessor implements MessageProcessor {
    public static final String ROOT = "g2s-transcript";
    public static final String RECORD = "record";

    private final File file;
    private PrintWriter out;

    public FileWriterProcessor(final File file) throws IOException {
        this.file = file;
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        this.out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<" + ROOT + ">");
        out.flush();
    }

    public File getFile() {
        return file;
    }

    @Override
    public synchronized void process(final TranscriptableMessage message) {
        if (out == null) {
            return;
        }
        final UberStringBuilder sb = new UberStringBuilder();
        Utils.toRecord(message, sb);
        out.println(sb);
        out.flush();
    }

    @Override
    public synchronized void close() {
        if (out != null) {
            out.println("</" + ROOT + ">");
            out.close();
            out = null;
        }
    }

    @Override
    public String toString() {
        return "FileWriterProcessor( " + file + " )";
    }

    public static final class Utils {
        private Utils() {
        }

        /** One record element: id, end, sender, comment, intentional-error flag, and the message XML as text. */
        public static void toRecord(final TranscriptableMessage message, final UberStringBuilder sb) {
            sb.append('<').append(RECORD)
                    .append(" id=\"").append(message.getMessageId().getValue()).append('"')
                    .append(" end=\"").append(message.getEnd().name()).append('"')
                    .append(" host=\"").append(String.valueOf(isHost(message))).append('"')
                    .append(" intentional=\"").append(String.valueOf(message.isErrorIntentional())).append('"')
                    .append(" comment=\"").append(escape(message.getComment())).append("\">")
                    .append(escape(message.getContent() == null ? "" : message.getContent().getContent()))
                    .append("</").append(RECORD).append('>');
        }

        static boolean isHost(final TranscriptableMessage message) {
            return message instanceof com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl
                    ? ((com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl) message).isSentByHost()
                    : message.getEnd() == TranscriptableMessage.Transcript2MessageEnd.HOST;
        }

        public static String escape(final String s) {
            if (s == null) {
                return "";
            }
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}
