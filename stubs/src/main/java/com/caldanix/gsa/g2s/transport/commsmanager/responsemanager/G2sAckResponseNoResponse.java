// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager.responsemanager): Send no g2sAck at all.
package com.caldanix.gsa.g2s.transport.commsmanager.responsemanager;

public final class G2sAckResponseNoResponse extends G2sAckResponseSkeleton {
    public G2sAckResponseNoResponse(final String command, final boolean forwardToSessionManager) {
        super(command, forwardToSessionManager);
    }
}
