// Plain stand-in for the maker's SmartEGM EGM engine: a SmartEGM that talks to one target host over the common G2S transport.
package com.caldanix.g2s.egm.datamodel.common.transport;

import com.caldanix.g2s.egm.datamodel.engine.egm.EGMTransport;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;

import java.util.Collection;

public class CommonTransportSmartEgmImpl extends SmartEgmImpl {
    public CommonTransportSmartEgmImpl(final SmartEgmConfig config, final HostId targetHostId) {
        this(CommonTransportSmartEgmImpl.class, config, targetHostId);
    }

    protected CommonTransportSmartEgmImpl(final Class<?> loggerClass, final SmartEgmConfig config,
            final HostId targetHostId) {
        super(loggerClass, config, targetHostId);
    }

    @Override
    protected EGMTransport createEgmTransport(final SmartEgmConfig theConfig, final HostId targetHostId) {
        return new CommonTransportEGMTransportImpl(new G2sCommsManager());
    }

    public Collection<Host> getHosts() {
        return getConfig().getHosts();
    }
}
