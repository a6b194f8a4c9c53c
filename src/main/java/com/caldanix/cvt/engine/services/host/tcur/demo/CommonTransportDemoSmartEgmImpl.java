/*
 * Builds a smart EGM on the common transport whose transport and master command handler come from
 * this package. As a result, outbound messages are logged and transcripted rather than sent, and
 * commsOnLine sends only log a warning.
 */
package com.caldanix.cvt.engine.services.host.tcur.demo;

import com.caldanix.g2s.egm.datamodel.common.transport.CommonTransportSmartEgmImpl;
import com.caldanix.g2s.egm.datamodel.engine.egm.EGMTransport;
import com.caldanix.g2s.egm.datamodel.engine.egm.MasterCommandHandler;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;

public final class CommonTransportDemoSmartEgmImpl extends CommonTransportSmartEgmImpl {

    public CommonTransportDemoSmartEgmImpl(final HostId targetHostId, final SmartEgmConfig config) {
        super(CommonTransportDemoSmartEgmImpl.class, config, targetHostId);
    }

    /**
     * The transport takes the schema version and EGM ID from the config and the target host fixed
     * at construction, so every transcripted message is stamped for that one host.
     */
    protected EGMTransport createEgmTransport(
            final SmartEgmConfig theConfig,
            final HostId targetHostId) {
        return new DemoEGMTransport(theConfig.getSchemaVersion(), targetHostId,
                theConfig.getEgmId());
    }

    protected MasterCommandHandler createMasterCommandHandler(final SmartEgmConfig egmConfig) {
        return new DemoMasterCommandHandler(this, egmConfig);
    }

}
