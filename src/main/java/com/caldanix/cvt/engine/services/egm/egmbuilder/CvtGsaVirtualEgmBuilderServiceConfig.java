/*
 * Configuration for the CVT virtual EGM builder, created from an existing G2S service config, from
 * a host id and service definition, or through the nested Builder for a given schema version and
 * host id. The Builder fixes the service class to CvtGsaVirtualEgmBuilderService with the strings
 * "CVT EGM Builder" and "cvt-egm-builder", and build passes the Builder itself to the
 * package-private constructor.
 */
package com.caldanix.cvt.engine.services.egm.egmbuilder;

import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceConfig;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.GsaEgmBuilderServiceConfig;
import com.caldanix.gsa.g2s.common.services.G2sPlatformServiceConfig;
import com.caldanix.gsa.g2s.common.services.G2sPlatformServiceDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public final class CvtGsaVirtualEgmBuilderServiceConfig extends GsaEgmBuilderServiceConfig {
    public CvtGsaVirtualEgmBuilderServiceConfig(final G2sPlatformServiceConfig config) {
        super(config);
    }

    public CvtGsaVirtualEgmBuilderServiceConfig(final HostId hostId,
                    final G2sPlatformServiceDefinition platformServiceDefinition) {
        super(hostId, platformServiceDefinition);
    }

    /**
     * Package-private, so code outside this package reaches it only through Builder.build.
     */
    CvtGsaVirtualEgmBuilderServiceConfig(final Builder builder) {
        super(builder);
    }

    @Override
    public String toString() {
        return "CvtGsaVirtualEgmBuilderServiceConfig()";
    }

    public static class Builder extends EgmBuilderServiceConfig.Builder<CvtGsaVirtualEgmBuilderServiceConfig> {
        public Builder(final G2SSchemaVersion schemaVersion, final HostId hostId) {
            super(schemaVersion, CvtGsaVirtualEgmBuilderService.class, "CVT EGM Builder",
                            "cvt-egm-builder", hostId);
        }

        @Override
        public CvtGsaVirtualEgmBuilderServiceConfig build() {
            return new CvtGsaVirtualEgmBuilderServiceConfig(this);
        }
    }
}
