// Plain stand-in for the maker's SmartHost G2S host engine: builds an inbound EGM through the EGM builder platform service.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;

public final class PlatformBasedEgmFactory implements CommsManagerEgmFactory {
    @Override
    public CommsManagerEGM createEgm(final CommsManagerEGMConfig config) {
        final EgmBuilderServiceApi api = PlatformServicesManagerFactoryImpl.newInstance().getInstance()
                .getServiceApi(EgmBuilderServiceApi.class).get();
        return api.buildEgm(config);
    }
}
