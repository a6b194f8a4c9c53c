// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.soap): host-side SOAP endpoint; the SOAP stack is not part of this build.
package com.caldanix.gsa.g2s.transport.soap;

import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the EGM ends it has made and tells its listeners about them. No SOAP server is started:
 * EGMs only appear through #acceptEgm, and sends to them fail with no peer.
 */
public class HostSoapService {
    private static final AtomicLong SERIAL = new AtomicLong();

    private final HostSoapServerConfig config;
    private final long serialNumber = SERIAL.incrementAndGet();
    private final List<HostSoapServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<EgmId, CommsManagerEGM> egms = new ConcurrentHashMap<>();
    private volatile boolean running;

    public HostSoapService(final HostSoapServerConfig config) {
        this.config = config;
    }

    public HostSoapServerConfig getConfig() {
        return config;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void addListener(final HostSoapServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final HostSoapServiceListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
        for (final CommsManagerEGM egm : egms.values()) {
            for (final HostSoapServiceListener l : listeners) {
                l.reportEgmDisconnected(egm);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Makes (once) the EGM for an inbound EGM id with the configured factory and reports it; null without a factory. */
    public CommsManagerEGM acceptEgm(final EgmId egmId) {
        return egms.computeIfAbsent(egmId, id -> {
            final CommsManagerEgmFactory.CommsManagerEGMConfig egmConfig = generateEgmConfig(config.getSchemaVersion(),
                    id, config.getHostId(), config.getBindUrl());
            if (config.getEgmFactory() == null) {
                return null;
            }
            final CommsManagerEGM egm = config.getEgmFactory().createEgm(egmConfig);
            for (final HostSoapServiceListener l : listeners) {
                l.reportNewEgm(egm);
            }
            return egm;
        });
    }

    public CommsManagerEGM getEgm(final EgmId egmId) {
        return egms.get(egmId);
    }

    protected CommsManagerEgmFactory.CommsManagerEGMConfig generateEgmConfig(final G2SSchemaVersion schemaVersion,
            final EgmId inboundEgmId, final HostId hostId, final String bindUrl) {
        return new CommsManagerEgmFactory.CommsManagerEGMConfig(schemaVersion, inboundEgmId, hostId, bindUrl);
    }

    @Override
    public String toString() {
        return "HostSoapService( #" + serialNumber + ", bindUrl=" + config.getBindUrl() + " )";
    }
}
