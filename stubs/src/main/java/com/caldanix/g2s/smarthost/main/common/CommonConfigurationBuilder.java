// Plain stand-in for the maker's SmartHost G2S host engine: turns SmartHost options into a SmartHostConfig.
package com.caldanix.g2s.smarthost.main.common;

import com.caldanix.g2s.smarthost.config.SmartHostConfig;
import com.caldanix.g2s.smarthost.main.SmartHostMain;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.logger.LoggerProvider;

/**
 * generateConfig lists the option hosts, then calls configureAlgorithms and
 * configurePlatformServices, which subclasses fill in.
 */
public abstract class CommonConfigurationBuilder<O extends CommonSmartHostConfigOptionsSkeleton> extends LoggerProvider {
    private final O configOptions;
    private final int maxEgms;
    private final Class<? extends SmartHostMain> mainClass;
    private final HostId hostId;
    private volatile boolean bindAll;

    protected CommonConfigurationBuilder(final O configOptions, final int maxEgms,
            final Class<? extends SmartHostMain> mainClass, final HostId hostId) {
        super(CommonConfigurationBuilder.class, "smart-host-configuration-builder");
        this.configOptions = configOptions;
        this.maxEgms = maxEgms;
        this.mainClass = mainClass;
        this.hostId = hostId;
    }

    public O getConfigOptions() {
        return configOptions;
    }

    public HostId getHostId() {
        return hostId;
    }

    /** true: every option host is bound; false: only the builder's own host. */
    public void bindAll(final boolean all) {
        this.bindAll = all;
    }

    public SmartHostConfig generateConfig() {
        final G2SSchemaVersion schemaVersion = G2SSchemaVersion.getDefault();
        final SmartHostConfig config = new SmartHostConfig(mainClass, maxEgms, "");
        for (final CommonSmartHostConfigOptionsSkeleton.HostEntry host : configOptions.getHosts()) {
            if (bindAll || host.getHostId().equals(hostId)) {
                config.add(new SmartHostConfig.HostConfig(host.getHostId(), schemaVersion, host.getUrl(),
                        host.getSslUrl()));
            }
        }
        infof("Building the %s configuration", getProductName());
        try {
            configureAlgorithms(schemaVersion, config);
        } catch (final HostAlgorithmConfig.HostAlgorithmConfigException e) {
            throw new IllegalStateException("Invalid algorithm configuration", e);
        }
        configurePlatformServices(schemaVersion, CommonSmartHostConfigOptionsSkeleton.getConfigDir(), config);
        return config;
    }

    protected abstract void configureAlgorithms(G2SSchemaVersion schemaVersion, SmartHostConfig config)
            throws HostAlgorithmConfig.HostAlgorithmConfigException;

    protected abstract String getProductName();

    protected void configurePlatformServices(final G2SSchemaVersion schemaVersion, final String configDir,
            final SmartHostConfig config) {
    }
}
