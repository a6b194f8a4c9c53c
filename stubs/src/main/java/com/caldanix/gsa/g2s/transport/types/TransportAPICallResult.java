// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.types): outcome of handing a message to a transport.
package com.caldanix.gsa.g2s.transport.types;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.types.APICallResult;

/**
 * Success, or a failure with an error code, text and cause. A send that no peer takes ends in a
 * failed result (see #noPeer), never in an invented answer.
 */
public class TransportAPICallResult extends APICallResult {
    public static final String TIMEOUT = "TIMEOUT";
    public static final String NO_PEER = "NO_PEER";

    private final String errorCode;
    private final Throwable exception;
    private EgmId egmId;
    private HostId hostId;
    private MessageIdType requestMessageId = MessageIdType.ZERO;

    /** A successful result. */
    public TransportAPICallResult() {
        super();
        this.errorCode = "";
        this.exception = null;
    }

    /** A failed result. */
    public TransportAPICallResult(final String errorCode, final String errorText, final Throwable exception) {
        super(true, errorText);
        this.errorCode = errorCode == null ? "" : errorCode;
        this.exception = exception;
    }

    public static TransportAPICallResult noPeer(final String where) {
        return new TransportAPICallResult(NO_PEER, "No peer took the message at " + where, null);
    }

    public static TransportAPICallResult timeout(final String what) {
        return new TransportAPICallResult(TIMEOUT, "Timed out waiting for " + what, null);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return getMessage();
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isTimeoutError() {
        return TIMEOUT.equals(errorCode);
    }

    /** @return the EGM the message concerned, "" when unknown. */
    public String getEgmId() {
        return egmId == null ? "" : egmId.getValue();
    }

    public void setEgmId(final EgmId egmId) {
        this.egmId = egmId;
    }

    /** @return the host the message concerned, 0 when unknown. */
    public int getHostId() {
        return hostId == null ? 0 : hostId.getValue();
    }

    public void setHostId(final HostId hostId) {
        this.hostId = hostId;
    }

    public MessageIdType getRequestMessageId() {
        return requestMessageId;
    }

    public void setRequestMessageId(final MessageIdType requestMessageId) {
        this.requestMessageId = requestMessageId == null ? MessageIdType.ZERO : requestMessageId;
    }

    @Override
    public String toString() {
        return isError() ? "TransportAPICallResult( ERROR " + errorCode + ": " + getErrorText() + " )"
                : "TransportAPICallResult( SUCCESS #" + requestMessageId + " )";
    }
}
