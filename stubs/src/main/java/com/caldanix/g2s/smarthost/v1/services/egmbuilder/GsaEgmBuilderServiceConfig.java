// Plain stand-in for the maker's SmartHost G2S host engine: the configuration of the GSA EGM builder service.
package com.caldanix.g2s.smarthost.v1.services.egmbuilder;

import com.caldanix.gsa.g2s.common.services.G2sPlatformServiceConfig;
import com.caldanix.gsa.g2s.common.services.G2sPlatformServiceDefinition;
import com.caldanix.gsa.g2s.core.types.HostId;

public abstract class GsaEgmBuilderServiceConfig extends EgmBuilderServiceConfig {
    protected GsaEgmBuilderServiceConfig(final G2sPlatformServiceConfig config) {
        super(config);
    }

    protected GsaEgmBuilderServiceConfig(final HostId hostId, final G2sPlatformServiceDefinition definition) {
        super(hostId, definition);
    }

    protected GsaEgmBuilderServiceConfig(final Builder<?> builder) {
        super(builder);
    }
}
