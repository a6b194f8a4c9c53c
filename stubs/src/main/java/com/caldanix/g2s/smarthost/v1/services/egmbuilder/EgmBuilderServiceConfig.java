// Plain stand-in for the maker's SmartHost G2S host engine: the configuration of an EGM builder platform service.
package com.caldanix.g2s.smarthost.v1.services.egmbuilder;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.g2s.common.services.G2sPlatformServiceConfig;
import com.caldanix.gsa.g2s.common.services.G2sPlatformServiceDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public abstract class EgmBuilderServiceConfig extends G2sPlatformServiceConfig {
    protected EgmBuilderServiceConfig(final G2sPlatformServiceConfig config) {
        super(config);
    }

    protected EgmBuilderServiceConfig(final HostId hostId, final G2sPlatformServiceDefinition definition) {
        super(null, hostId, definition);
    }

    protected EgmBuilderServiceConfig(final Builder<?> builder) {
        super(builder.serviceClass, builder.title, builder.loggerTitle, builder.schemaVersion, builder.hostId);
    }

    /** Collects the service class, titles, schema version and host of a configuration. */
    public abstract static class Builder<T extends EgmBuilderServiceConfig> {
        private final G2SSchemaVersion schemaVersion;
        private final Class<? extends PlatformService> serviceClass;
        private final String title;
        private final String loggerTitle;
        private final HostId hostId;

        protected Builder(final G2SSchemaVersion schemaVersion, final Class<? extends PlatformService> serviceClass,
                final String title, final String loggerTitle, final HostId hostId) {
            this.schemaVersion = schemaVersion;
            this.serviceClass = serviceClass;
            this.title = title;
            this.loggerTitle = loggerTitle;
            this.hostId = hostId;
        }

        public abstract T build();
    }
}
