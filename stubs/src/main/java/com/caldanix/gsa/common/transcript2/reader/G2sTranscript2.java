// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.reader): a transcript read back from a file.
package com.caldanix.gsa.common.transcript2.reader;

import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import java.util.ArrayList;
import java.util.List;

public final class G2sTranscript2 {
    private final List<TranscriptableMessage> messages = new ArrayList<>();

    void add(final TranscriptableMessage message) {
        messages.add(message);
    }

    public List<TranscriptableMessage> getMessages() {
        return messages;
    }

    @Override
    public String toString() {
        return "G2sTranscript2( " + messages.size() + " messages )";
    }
}
