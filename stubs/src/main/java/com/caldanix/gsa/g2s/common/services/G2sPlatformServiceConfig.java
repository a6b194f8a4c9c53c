// Stand-in for the maker's G2S library: the configuration of a platform service that speaks G2S (schema version, host id).
package com.caldanix.gsa.g2s.common.services;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServicePhase;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public abstract class G2sPlatformServiceConfig extends PlatformServiceConfig {

    private final G2SSchemaVersion schemaVersion;
    private final HostId hostId;

    protected G2sPlatformServiceConfig(final Class<? extends PlatformService> platformServiceClass, final String title,
                                       final String loggerTitle, final G2SSchemaVersion schemaVersion, final HostId hostId) {
        this(platformServiceClass, title, loggerTitle, PlatformServicePhase.PRIMARY, schemaVersion, hostId);
    }

    protected G2sPlatformServiceConfig(final Class<? extends PlatformService> platformServiceClass, final String title,
                                       final String loggerTitle, final PlatformServicePhase phase,
                                       final G2SSchemaVersion schemaVersion, final HostId hostId) {
        super(platformServiceClass, title, loggerTitle, phase);
        this.schemaVersion = schemaVersion == null ? G2SSchemaVersion.getDefault() : schemaVersion;
        this.hostId = hostId;
    }

    protected G2sPlatformServiceConfig(final G2sPlatformServiceConfig config) {
        super(config);
        this.schemaVersion = config.schemaVersion;
        this.hostId = config.hostId;
    }

    protected G2sPlatformServiceConfig(final G2SSchemaVersion schemaVersion, final HostId hostId,
                                       final G2sPlatformServiceDefinition definition) {
        super(definition);
        this.schemaVersion = schemaVersion == null ? G2SSchemaVersion.getDefault() : schemaVersion;
        this.hostId = hostId;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return this.schemaVersion;
    }

    public HostId getHostId() {
        return this.hostId;
    }
}
