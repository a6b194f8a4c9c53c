// Plain stand-in for the maker's SmartHost G2S host engine: the platform service that builds and keeps one virtual EGM per connected EGM.
package com.caldanix.g2s.smarthost.v1.services.egmbuilder;

import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceApiSkeleton;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the EGMs by host and EGM ID; subclasses create each EGM in createEgm. */
public abstract class GsaEgmBuilderService extends PlatformService<GsaEgmBuilderServiceConfig, EgmBuilderServiceApi> {
    private final EgmMap egmMap = new EgmMap();
    private final List<EgmBuilderServiceApi.EgmBuilderServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final Api api = new Api();

    protected GsaEgmBuilderService(final GsaEgmBuilderServiceConfig config) {
        super(config);
    }

    @Override
    public EgmBuilderServiceApi getApi() {
        return api;
    }

    @Override
    public void shutdown() {
        for (final CommsManagerEGM egm : egmMap.getAllKnownEgms()) {
            egm.shutdown();
        }
        egmMap.clear();
        super.shutdown();
    }

    public EgmMap getEgmMap() {
        return egmMap;
    }

    protected abstract CoreSmartHostEgm createEgm(CommsManagerEgmFactory.CommsManagerEGMConfig config, String remoteUrl);

    CommsManagerEGM buildEgm(final CommsManagerEgmFactory.CommsManagerEGMConfig config) {
        final String key = EgmMap.key(config.getHostId(), config.getEgmId());
        final CommsManagerEGM known = egmMap.egms.get(key);
        if (known != null) {
            return known;
        }
        final CoreSmartHostEgm egm = createEgm(config, config.getBindUrl());
        egmMap.egms.put(key, egm);
        for (final EgmBuilderServiceApi.EgmBuilderServiceListener listener : listeners) {
            listener.reportNewEgm(egm);
        }
        return egm;
    }

    void shutdownEgm(final HostId hostId, final EgmId egmId) {
        final CommsManagerEGM egm = egmMap.egms.remove(EgmMap.key(hostId, egmId));
        if (egm != null) {
            egm.shutdown();
            for (final EgmBuilderServiceApi.EgmBuilderServiceListener listener : listeners) {
                listener.reportEgmDisconnected(egm);
            }
        }
    }

    /** The known EGMs, by host and EGM ID. */
    public static final class EgmMap {
        private final Map<String, CommsManagerEGM> egms = new ConcurrentHashMap<>();

        static String key(final HostId hostId, final EgmId egmId) {
            return hostId + "/" + egmId;
        }

        public Collection<CommsManagerEGM> getAllKnownEgms() {
            return new ArrayList<>(egms.values());
        }

        public CommsManagerEGM get(final HostId hostId, final EgmId egmId) {
            return egms.get(key(hostId, egmId));
        }

        void clear() {
            egms.clear();
        }
    }

    private final class Api extends PlatformServiceApiSkeleton implements EgmBuilderServiceApi {
        Api() {
            super(GsaEgmBuilderService.class);
        }

        @Override
        public void addListener(final EgmBuilderServiceListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(final EgmBuilderServiceListener listener) {
            listeners.remove(listener);
        }

        @Override
        public CommsManagerEGM buildEgm(final CommsManagerEgmFactory.CommsManagerEGMConfig config) {
            return GsaEgmBuilderService.this.buildEgm(config);
        }

        @Override
        public CommsManagerEGM getEgm(final HostId hostId, final EgmId egmId) {
            return egmMap.get(hostId, egmId);
        }

        @Override
        public Collection<CommsManagerEGM> getEgms() {
            return egmMap.getAllKnownEgms();
        }

        @Override
        public void shutdownEgm(final HostId hostId, final EgmId egmId) {
            GsaEgmBuilderService.this.shutdownEgm(hostId, egmId);
        }
    }
}
