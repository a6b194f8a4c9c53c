// Plain stand-in for the maker's SmartHost G2S host engine: the base of an EGM that the host engine drives.
package com.caldanix.g2s.smarthost.v1.egm;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;

/**
 * Holds the schema version, the owning host and the comms manager that the transport hands over
 * in start(commsManager).
 */
public abstract class CoreSmartHostEgmSkeleton extends LoggerProvider implements CoreSmartHostEgm {
    private final G2SSchemaVersion schemaVersion;
    private volatile HostId hostId;
    private volatile G2sCommsManager commsManager;
    private volatile boolean channelLost;

    protected CoreSmartHostEgmSkeleton(final ModernLogger logger, final G2SSchemaVersion schemaVersion) {
        super(logger);
        this.schemaVersion = schemaVersion;
    }

    /** Loads the EGM's devices; nothing to load by default. */
    public void load() {
    }

    @Override
    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    @Override
    public HostId getHostId() {
        return hostId;
    }

    public void setHostId(final HostId hostId) {
        this.hostId = hostId;
    }

    @Override
    public G2sCommsManager getCommsManager() {
        return commsManager;
    }

    public void start(final G2sCommsManager commsManager) {
        this.commsManager = commsManager;
        this.channelLost = false;
    }

    public void markChannelLost() {
        channelLost = true;
    }

    public boolean isChannelLost() {
        return channelLost;
    }

    public CommsManagerEGM.AdviseResult advise(final G2sCommsManager theCommsManager, final AbstractG2SCommand command) {
        return new CommsManagerEGM.AdviseResult(CommsManagerEGM.ProcessAction.FORWARD);
    }

    public TransportAPICallResult sendRequest(final long timeout, final long timeToLive,
            final TransportMessageOutbound message) {
        return sendRequest(getHostId(), timeout, timeToLive, 1, message);
    }
}
