// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager): one end of a G2S link.
package com.caldanix.gsa.g2s.transport.commsmanager;

import com.caldanix.gsa.core.transport.GsaSendParameters;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SOAP peer is not part of this build: a send goes to the peer set with setPeer; with none,
 * it ends in a failed call result.
 */
public class G2sCommsManager {
    /** Takes an outbound message and gives the peer's answer. */
    public interface Peer {
        TransportAPICallResult deliver(TransportMessageOutbound message, long timeoutMillis);
    }

    private final Set<EgmId> transportAliases = new CopyOnWriteArraySet<>();
    private volatile boolean shutdownDisabled;
    private volatile boolean shutdown;
    private volatile Peer peer;
    private final G2sAckResponseManager g2sAckResponseManager = new G2sAckResponseManager();

    public G2sAckResponseManager getG2sAckResponseManager() {
        return g2sAckResponseManager;
    }

    public void setG2sAckResponseManagerConfig(final G2sAckResponseManagerConfig config) {
        g2sAckResponseManager.setConfig(config);
    }

    public void clearG2sAckResponseManagerConfig() {
        g2sAckResponseManager.setConfig(null);
    }

    public void setPeer(final Peer peer) {
        this.peer = peer;
    }

    public TransportAPICallResult sendMessage(final TransportMessageOutbound message, final long timeoutMillis) {
        final Peer p = peer;
        if (shutdown) {
            return new TransportAPICallResult("SHUTDOWN", "The comms manager is shut down", null);
        }
        if (p == null) {
            return TransportAPICallResult.noPeer(String.valueOf(message.getEgmId()));
        }
        return p.deliver(message, timeoutMillis);
    }

    /** Sends the request and returns the answer of the expected class, or the failure. */
    @SuppressWarnings("unchecked")
    public <R> ResponseAPICallResult2<R> sendRequestMessage(final GsaSendParameters parameters,
            final TransportMessageOutbound request, final Class<R> responseClass) {
        final TransportAPICallResult result = sendMessage(request, 30_000L);
        if (result.isError()) {
            return new ResponseAPICallResult2<>(result);
        }
        if (result instanceof ResponseAPICallResult2 && responseClass.isInstance(((ResponseAPICallResult2<?>) result).getResponse())) {
            return (ResponseAPICallResult2<R>) result;
        }
        return new ResponseAPICallResult2<>("NO_RESPONSE", "No " + responseClass.getSimpleName()
                + " was received", null);
    }

    public void addTransportAlias(final EgmId alias) {
        transportAliases.add(alias);
    }

    public void clearTransportAliases() {
        transportAliases.clear();
    }

    public Collection<EgmId> getTransportAliases() {
        return transportAliases;
    }

    public boolean isShutdownDisabled() {
        return shutdownDisabled;
    }

    public void setShutdownDisabled(final boolean shutdownDisabled) {
        this.shutdownDisabled = shutdownDisabled;
    }

    public void shutdown() {
        if (!shutdownDisabled) {
            shutdown = true;
        }
    }

    public boolean isShutdown() {
        return shutdown;
    }
}
