// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager.responsemanager): answer with an HTTP error status.
package com.caldanix.gsa.g2s.transport.commsmanager.responsemanager;

public final class G2sAckResponseHttpErrorCode extends G2sAckResponseSkeleton {
    private final int httpErrorCode;

    public G2sAckResponseHttpErrorCode(final String command, final int httpErrorCode,
            final boolean forwardToSessionManager) {
        super(command, forwardToSessionManager);
        this.httpErrorCode = httpErrorCode;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    @Override
    public String toString() {
        return "G2sAckResponseHttpErrorCode( " + getCommand() + ", " + httpErrorCode + " )";
    }
}
