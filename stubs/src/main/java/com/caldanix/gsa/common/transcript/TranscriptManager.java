// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript): the message kinds posted to a transcript.
package com.caldanix.gsa.common.transcript;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.types.XmlContent;

public interface TranscriptManager {

    enum Direction {
        INBOUND,
        OUTBOUND
    }

    /** Which end of the link wrote the transcript. */
    enum End {
        HOST,
        CLIENT
    }

    enum MessageState {
        NORMAL,
        SPECIAL_ERROR
    }

    /** One G2S message as it crossed the link. */
    final class TranscriptGsaMessage {
        private final XmlContent content;
        private final Direction direction;
        private final End end;
        private final G2SSchemaVersion schemaVersion;

        public TranscriptGsaMessage(final XmlContent content, final Direction direction, final End end,
                final G2SSchemaVersion schemaVersion) {
            this.content = content;
            this.direction = direction;
            this.end = end;
            this.schemaVersion = schemaVersion;
        }

        public XmlContent getContent() {
            return content;
        }

        public Direction getDirection() {
            return direction;
        }

        public End getEnd() {
            return end;
        }

        public G2SSchemaVersion getSchemaVersion() {
            return schemaVersion;
        }
    }
}
