// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.soap): builds the EGM end for an inbound EGM id.
package com.caldanix.gsa.g2s.transport.soap;

import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;

public interface CommsManagerEgmFactory {

    /** What the factory needs to build one EGM end. */
    class CommsManagerEGMConfig {
        private final G2SSchemaVersion schemaVersion;
        private final EgmId egmId;
        private final HostId hostId;
        private final String bindUrl;

        public CommsManagerEGMConfig(final G2SSchemaVersion schemaVersion, final EgmId egmId, final HostId hostId,
                final String bindUrl) {
            this.schemaVersion = schemaVersion;
            this.egmId = egmId;
            this.hostId = hostId;
            this.bindUrl = bindUrl;
        }

        public G2SSchemaVersion getSchemaVersion() {
            return schemaVersion;
        }

        public EgmId getEgmId() {
            return egmId;
        }

        public HostId getHostId() {
            return hostId;
        }

        public String getBindUrl() {
            return bindUrl;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "( egmId=" + egmId + ", hostId=" + hostId + ", bindUrl=" + bindUrl + " )";
        }
    }

    CommsManagerEGM createEgm(CommsManagerEGMConfig config);
}
