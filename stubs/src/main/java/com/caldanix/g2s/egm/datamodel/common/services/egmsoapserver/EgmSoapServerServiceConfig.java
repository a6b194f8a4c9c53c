// Plain stand-in for the maker's SmartEGM EGM engine: the configuration of the EGM-side SOAP server service.
package com.caldanix.g2s.egm.datamodel.common.services.egmsoapserver;

import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

public final class EgmSoapServerServiceConfig extends PlatformServiceConfig {
    private final G2SSchemaVersion schemaVersion;
    private final String soapUrl;
    private final String sslUrl;

    public EgmSoapServerServiceConfig(final G2SSchemaVersion schemaVersion, final String soapUrl, final String sslUrl) {
        super(EgmSoapServerService.class, "EGM SOAP Server", "egm-soap-server");
        this.schemaVersion = schemaVersion;
        this.soapUrl = soapUrl;
        this.sslUrl = sslUrl;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public String getSoapUrl() {
        return soapUrl;
    }

    public String getSslUrl() {
        return sslUrl;
    }
}
