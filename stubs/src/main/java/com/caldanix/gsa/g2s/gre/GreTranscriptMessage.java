// Stand-in for the maker's G2S library: the rules engine's view of a transcript record; who sent the message.
package com.caldanix.gsa.g2s.gre;

public interface GreTranscriptMessage {

    /** The end that sent a message. */
    enum Sender {
        HOST, EGM
    }

    Sender getSender();
}
