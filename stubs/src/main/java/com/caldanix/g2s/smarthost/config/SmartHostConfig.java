// Plain stand-in for the maker's SmartHost G2S host engine: everything one SmartHost run is started with.
package com.caldanix.g2s.smarthost.config;

import com.caldanix.g2s.smarthost.main.SmartHostMain;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The hosts to bind, the algorithms each EGM runs, and the platform services to start. */
public final class SmartHostConfig {
    private final Class<? extends SmartHostMain> mainClass;
    private final int maxEgms;
    private final String egmConfigSource;
    private final List<HostConfig> hostConfigs = new CopyOnWriteArrayList<>();
    private final List<HostAlgorithmConfig> algorithmConfigs = new CopyOnWriteArrayList<>();
    private final List<PlatformServiceConfig> platformServiceConfigs = new CopyOnWriteArrayList<>();

    public SmartHostConfig(final Class<? extends SmartHostMain> mainClass, final int maxEgms,
            final String egmConfigSource) {
        this.mainClass = mainClass;
        this.maxEgms = maxEgms;
        this.egmConfigSource = egmConfigSource;
    }

    public void add(final HostAlgorithmConfig algorithmConfig) {
        algorithmConfigs.add(algorithmConfig);
    }

    public void add(final PlatformServiceConfig platformServiceConfig) {
        platformServiceConfigs.add(platformServiceConfig);
    }

    public void add(final HostConfig hostConfig) {
        hostConfigs.add(hostConfig);
    }

    public Class<? extends SmartHostMain> getMainClass() {
        return mainClass;
    }

    public int getMaxEgms() {
        return maxEgms;
    }

    /** Where the EGM configuration comes from; empty when the EGM reports its own devices. */
    public String getEgmConfigSource() {
        return egmConfigSource;
    }

    public List<HostConfig> getHostConfigs() {
        return hostConfigs;
    }

    public List<HostAlgorithmConfig> getAlgorithmConfigs() {
        return algorithmConfigs;
    }

    public List<PlatformServiceConfig> getPlatformServiceConfigs() {
        return platformServiceConfigs;
    }

    /** One host end the SmartHost listens on. */
    public static final class HostConfig {
        private final HostId hostId;
        private final G2SSchemaVersion schemaVersion;
        private final String bindAddress;
        private final String sslBindAddress;

        public HostConfig(final HostId hostId, final G2SSchemaVersion schemaVersion, final String bindAddress,
                final String sslBindAddress) {
            this.hostId = hostId;
            this.schemaVersion = schemaVersion;
            this.bindAddress = bindAddress == null ? "" : bindAddress;
            this.sslBindAddress = sslBindAddress == null ? "" : sslBindAddress;
        }

        public HostId getHostId() {
            return hostId;
        }

        public G2SSchemaVersion getSchemaVersion() {
            return schemaVersion;
        }

        public String getBindAddress() {
            return bindAddress;
        }

        public String getSslBindAddress() {
            return sslBindAddress;
        }
    }
}
