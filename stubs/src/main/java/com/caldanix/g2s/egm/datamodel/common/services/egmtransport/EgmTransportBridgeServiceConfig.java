// Plain stand-in for the maker's SmartEGM EGM engine: the configuration of the EGM transport bridge service.
package com.caldanix.g2s.egm.datamodel.common.services.egmtransport;

import com.caldanix.gsa.common.services.PlatformServiceConfig;

public final class EgmTransportBridgeServiceConfig extends PlatformServiceConfig {
    private final String soapUrl;
    private final String sslUrl;

    public EgmTransportBridgeServiceConfig(final String soapUrl, final String sslUrl) {
        super(EgmTransportBridgeService.class, "EGM Transport Bridge", "egm-transport-bridge");
        this.soapUrl = soapUrl;
        this.sslUrl = sslUrl;
    }

    public String getSoapUrl() {
        return soapUrl;
    }

    public String getSslUrl() {
        return sslUrl;
    }
}
