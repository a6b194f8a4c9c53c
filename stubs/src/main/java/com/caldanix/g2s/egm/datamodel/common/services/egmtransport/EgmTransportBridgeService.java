// Plain stand-in for the maker's SmartEGM EGM engine: links the SOAP server to the EGM transports; this stand-in links nothing.
package com.caldanix.g2s.egm.datamodel.common.services.egmtransport;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceApi;

public final class EgmTransportBridgeService extends PlatformService<EgmTransportBridgeServiceConfig, PlatformServiceApi> {
    private final PlatformServiceApi api = new PlatformServiceApi() { };

    public EgmTransportBridgeService(final EgmTransportBridgeServiceConfig config) {
        super(config);
    }

    @Override
    public PlatformServiceApi getApi() {
        return api;
    }
}
