// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager.responsemanager): send the g2sAck out of order.
package com.caldanix.gsa.g2s.transport.commsmanager.responsemanager;

public final class G2sAckReorderAck extends G2sAckResponseSkeleton {
    public G2sAckReorderAck(final String command, final boolean forwardToSessionManager) {
        super(command, forwardToSessionManager);
    }
}
