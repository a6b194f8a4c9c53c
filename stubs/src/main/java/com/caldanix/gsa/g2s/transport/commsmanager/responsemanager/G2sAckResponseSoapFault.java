// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager.responsemanager): Answer with a SOAP fault.
package com.caldanix.gsa.g2s.transport.commsmanager.responsemanager;

public final class G2sAckResponseSoapFault extends G2sAckResponseSkeleton {
    public G2sAckResponseSoapFault(final String command, final boolean forwardToSessionManager) {
        super(command, forwardToSessionManager);
    }
}
