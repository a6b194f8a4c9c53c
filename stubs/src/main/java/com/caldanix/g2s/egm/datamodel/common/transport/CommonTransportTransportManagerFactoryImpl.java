// Plain stand-in for the maker's SmartEGM EGM engine: the factory named by the EGM script engine's transport property.
package com.caldanix.g2s.egm.datamodel.common.transport;

import com.caldanix.g2s.egm.datamodel.engine.egm.EGMTransport;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

public final class CommonTransportTransportManagerFactoryImpl {
    public EGMTransport newTransport(final G2sCommsManager commsManager) {
        return new CommonTransportEGMTransportImpl(commsManager);
    }
}
