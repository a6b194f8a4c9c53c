// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.transcript2): transcript queries.
package com.caldanix.gsa.common.services.transcript2;

import com.caldanix.gsa.common.services.PlatformServiceApi;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.Collection;

import uber.prime.types.UberDuration;

/**
 * Without a database name the queries read the engine's in-memory transcript; with one they read
 * that database's transcript table.
 */
public interface Transcript2ServiceApi extends PlatformServiceApi {

    /** Gets each streamed record; returning false stops the stream. */
    @FunctionalInterface
    interface T2StreamCallback {
        boolean reportMessage(TranscriptableMessage message);
    }

    /** The records of a test session database from the first containing startText to the first after it containing endText. */
    final class T2StreamRequest {
        private final String databaseName;
        private final EgmId egmId;
        private final String startText;
        private final String endText;

        public T2StreamRequest(final String databaseName, final EgmId egmId, final String startText,
                final String endText) {
            this.databaseName = databaseName;
            this.egmId = egmId;
            this.startText = startText;
            this.endText = endText;
        }

        public String getDatabaseName() {
            return databaseName;
        }

        public EgmId getEgmId() {
            return egmId;
        }

        public String getStartText() {
            return startText;
        }

        public String getEndText() {
            return endText;
        }

        @Override
        public String toString() {
            return "T2StreamRequest( " + databaseName + ", " + egmId + ", '" + startText + "' .. '" + endText + "' )";
        }
    }

    Collection<TranscriptableMessageImpl> getTranscriptRecords(EgmId egmId, MessageIdType start, MessageIdType end);

    Collection<TranscriptableMessageImpl> getTranscriptRecords(String databaseName, EgmId egmId, MessageIdType start,
            MessageIdType end);

    /** Up to max records from start, forward (ascending ids) or backward. */
    Collection<TranscriptableMessageImpl> getTranscriptRecords(String databaseName, EgmId egmId, MessageIdType start,
            int max, boolean forward);

    /** The records from before ids ahead of id to after ids behind it. */
    Collection<TranscriptableMessageImpl> getTranscriptRecords(String databaseName, EgmId egmId, MessageIdType id,
            int before, int after);

    /** The same, for a message id given as a number. */
    Collection<TranscriptableMessageImpl> getTranscriptRecords(String databaseName, EgmId egmId, long id, int before,
            int after);

    int countTranscriptRecords(EgmId egmId, MessageIdType start, int max, boolean forward);

    int countTranscriptRecords(String databaseName, EgmId egmId, MessageIdType start, int max, boolean forward);

    void streamTranscriptRecords(EgmId egmId, MessageIdType start, int max, boolean forward, T2StreamCallback callback);

    void streamTranscriptRecords(String databaseName, EgmId egmId, MessageIdType start, int max, boolean forward,
            T2StreamCallback callback);

    int countTestSession(T2StreamRequest request);

    void streamTestSession(T2StreamRequest request, T2StreamCallback callback);

    MessageIdType getLatestMessageId();

    void setComment(String databaseName, EgmId egmId, MessageIdType messageId, String comment);

    boolean setMessageState(String databaseName, EgmId egmId, MessageIdType messageId,
            TranscriptManager.MessageState state);

    /** Waits until posted records have reached every processor; false on time-out. */
    boolean drain(UberDuration timeout);

    boolean flush(UberDuration timeout);
}
