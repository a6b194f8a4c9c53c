// Plain stand-in for the maker's SmartEGM EGM engine: an EGM transport that sends through a G2S comms manager.
package com.caldanix.g2s.egm.datamodel.engine.egm;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

public class EGMTransportImpl extends EGMTransportSkeleton {
    private static final long RESPONSE_TIMEOUT = 30_000L;
    private final G2sCommsManager commsManager;
    private volatile G2sAckResponseManagerConfig g2sAckConfig;

    public EGMTransportImpl(final Class<?> loggerClass, final String loggerTitle, final G2sCommsManager commsManager) {
        super(loggerClass, loggerTitle);
        this.commsManager = commsManager;
    }

    public G2sCommsManager getCommsManager() {
        return commsManager;
    }

    @Override
    public TransportAPICallResult sendRequest(final HostId hostId, final long timeout, final long timeToLive,
            final int maxDeliveryAttempts, final boolean forceThroughChannel, final boolean directSend,
            final TransportMessageOutbound container) {
        return sendRequest(timeout, timeToLive, maxDeliveryAttempts, container);
    }

    @Override
    public TransportAPICallResult sendRequest(final long timeout, final long timeToLive, final int maxDeliveryAttempts,
            final TransportMessageOutbound container) {
        TransportAPICallResult result = commsManager.sendMessage(container, timeout);
        for (int attempt = 1; result.isError() && attempt < maxDeliveryAttempts; attempt++) {
            result = commsManager.sendMessage(container, timeout);
        }
        return result;
    }

    @Override
    public TransportAPICallResult sendRequest(final long timeToLive, final TransportMessageOutbound container) {
        return commsManager.sendMessage(container, timeToLive);
    }

    @Override
    public void sendResponse(final Host host, final AbstractG2SCommand request, final AbstractG2SCommand response,
            final EgmTransportCallback callback) {
        final TransportAPICallResult result = commsManager.sendMessage((TransportMessageOutbound) response, RESPONSE_TIMEOUT);
        if (callback != null) {
            callback.responseSent(response, result);
        }
    }


    @Override
    public void setG2sAckResponseManagerConfig(final G2sAckResponseManagerConfig config) {
        this.g2sAckConfig = config;
    }

    @Override
    public void clearG2sAckResponseManagerConfig() {
        this.g2sAckConfig = null;
    }

    public G2sAckResponseManagerConfig getG2sAckResponseManagerConfig() {
        return g2sAckConfig;
    }

    /** Told once a response has been handed to the transport. */
    public interface EgmTransportCallback {
        void responseSent(AbstractG2SCommand response, TransportAPICallResult result);
    }
}
