// Plain stand-in for the maker's SmartEGM EGM engine: how the EGM sends to its hosts.
package com.caldanix.g2s.egm.datamodel.engine.egm;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

public interface EGMTransport {
    TransportAPICallResult sendRequest(HostId hostId, long timeout, long timeToLive, int maxDeliveryAttempts,
            boolean forceThroughChannel, boolean directSend, TransportMessageOutbound container);

    TransportAPICallResult sendRequest(long timeout, long timeToLive, int maxDeliveryAttempts,
            TransportMessageOutbound container);

    TransportAPICallResult sendRequest(long timeToLive, TransportMessageOutbound container);

    void sendResponse(Host host, AbstractG2SCommand request, AbstractG2SCommand response,
            EGMTransportImpl.EgmTransportCallback callback);

    void setG2sAckResponseManagerConfig(G2sAckResponseManagerConfig config);

    void clearG2sAckResponseManagerConfig();
}
