// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager.responsemanager): answer with a g2sAck carrying an error code.
package com.caldanix.gsa.g2s.transport.commsmanager.responsemanager;

public final class G2sAckResponseMessageError extends G2sAckResponseSkeleton {
    private final String errorCode;
    private final String errorText;

    public G2sAckResponseMessageError(final String command, final String errorCode, final String errorText,
            final boolean forwardToSessionManager) {
        super(command, forwardToSessionManager);
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public String toString() {
        return "G2sAckResponseMessageError( " + getCommand() + ", " + errorCode + " )";
    }
}
