// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.reader): reads a whole transcript file into memory.
package com.caldanix.gsa.common.transcript2.reader;

import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.io.InputStream;

public final class G2sTranscript2ReaderToMemory extends G2sTranscript2Reader {
    private final G2sTranscript2 transcript = new G2sTranscript2();

    public G2sTranscript2ReaderToMemory(final G2SSchemaVersion schemaVersion, final InputStream in,
            final boolean closeWhenDone) {
        super(schemaVersion, in, closeWhenDone);
    }

    @Override
    protected void onMessage(final TranscriptableMessage message) {
        transcript.add(message);
    }

    public G2sTranscript2 execute() throws G2sTranscript2ReaderException, InterruptedException {
        read();
        return transcript;
    }
}
