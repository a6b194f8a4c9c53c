// Plain stand-in for the maker's SmartEGM EGM engine: the EGM transport over the common G2S transport.
package com.caldanix.g2s.egm.datamodel.common.transport;

import com.caldanix.g2s.egm.datamodel.engine.egm.EGMTransportImpl;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

public class CommonTransportEGMTransportImpl extends EGMTransportImpl {
    public CommonTransportEGMTransportImpl(final G2sCommsManager commsManager) {
        super(CommonTransportEGMTransportImpl.class, "common-transport-egm-transport", commsManager);
    }
}
