// Plain stand-in for the maker's SmartEGM EGM engine: the EGM-side SOAP server; this stand-in binds no socket.
package com.caldanix.g2s.egm.datamodel.common.services.egmsoapserver;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceApi;

public final class EgmSoapServerService extends PlatformService<EgmSoapServerServiceConfig, PlatformServiceApi> {
    private final PlatformServiceApi api = new PlatformServiceApi() { };

    public EgmSoapServerService(final EgmSoapServerServiceConfig config) {
        super(config);
    }

    @Override
    public PlatformServiceApi getApi() {
        return api;
    }

    @Override
    public String toString() {
        return "EgmSoapServerService( soapUrl=" + getConfig().getSoapUrl() + ", sslUrl=" + getConfig().getSslUrl() + " )";
    }
}
