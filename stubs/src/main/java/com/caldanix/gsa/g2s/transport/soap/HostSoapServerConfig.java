// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.soap): where a host SOAP endpoint listens.
package com.caldanix.gsa.g2s.transport.soap;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class HostSoapServerConfig {
    private final String bindUrl;
    private final HostId hostId;
    private final G2SSchemaVersion schemaVersion;
    private final CommsManagerEgmFactory egmFactory;

    public HostSoapServerConfig(final String bindUrl, final HostId hostId, final G2SSchemaVersion schemaVersion,
            final CommsManagerEgmFactory egmFactory) {
        this.bindUrl = bindUrl;
        this.hostId = hostId;
        this.schemaVersion = schemaVersion;
        this.egmFactory = egmFactory;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public HostId getHostId() {
        return hostId;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public CommsManagerEgmFactory getEgmFactory() {
        return egmFactory;
    }
}
