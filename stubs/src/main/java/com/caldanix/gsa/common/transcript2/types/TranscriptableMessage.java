// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.types): one transcript record.
package com.caldanix.gsa.common.transcript2.types;

import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.gre.GreTranscriptMessage;

import java.util.Calendar;

import uber.prime.types.XmlContent;

public interface TranscriptableMessage {

    /** The end that wrote the record: CLIENT for the EGM side, HOST for the host side. */
    enum Transcript2MessageEnd {
        CLIENT,
        HOST;

        public Transcript2MessageEnd getOpposite() {
            return this == CLIENT ? HOST : CLIENT;
        }
    }

    MessageIdType getMessageId();

    XmlContent getContent();

    String getComment();

    String getSummary();

    Transcript2MessageEnd getEnd();

    GreTranscriptMessage.Sender getSender();

    EgmId getEgmId();

    HostId getHostId();

    String getDeviceId();

    Calendar getDateTimeSent();

    /** Class and command, e.g. "communications.commsOnLine"; "g2sAck" for an acknowledgement. */
    String getQualifiedCommandName();

    boolean isCommand(String qualifiedCommandName);

    G2sSessionType getSessionType();

    SessionIdType getSessionId();

    long getTransactionId();

    String getErrorCode();

    String getEventCode();

    String getEventText();

    boolean isG2sAck();

    boolean isRequest();

    boolean isResponse();

    boolean isApplicationError();

    boolean isTransportError();

    boolean isErrorIntentional();

    boolean isTranscriptMarker();

    TranscriptableMessage getAssociatedAck();

    TranscriptableMessage getAssociatedCommand();

    TranscriptableMessage getCounterpart();
}
