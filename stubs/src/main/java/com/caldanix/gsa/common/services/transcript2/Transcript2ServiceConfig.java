// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.transcript2): transcript service config.
package com.caldanix.gsa.common.services.transcript2;

import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public final class Transcript2ServiceConfig extends PlatformServiceConfig {
    private final G2SSchemaVersion schemaVersion;
    private final HostId hostId;
    private final boolean startEngine;
    private final boolean preLoadedService;
    private final Transcript2EngineConfig engineConfig;

    public Transcript2ServiceConfig(final G2SSchemaVersion schemaVersion, final HostId hostId) {
        this(schemaVersion, hostId, false, false, null);
    }

    /** startEngine: start the transcript engine with engineConfig when the service starts. */
    public Transcript2ServiceConfig(final G2SSchemaVersion schemaVersion, final HostId hostId,
            final boolean startEngine, final boolean preLoaded, final Transcript2EngineConfig engineConfig) {
        super(Transcript2Service.class, "Transcript2", "transcript2", preLoaded);
        this.schemaVersion = schemaVersion;
        this.hostId = hostId;
        this.startEngine = startEngine;
        this.preLoadedService = preLoaded;
        this.engineConfig = engineConfig;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public HostId getHostId() {
        return hostId;
    }

    public boolean isStartEngine() {
        return startEngine;
    }

    public boolean isPreLoadedService() {
        return preLoadedService;
    }

    public Transcript2EngineConfig getEngineConfig() {
        return engineConfig;
    }
}
