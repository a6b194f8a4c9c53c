/*
 * Provides a DUT EGM platform service whose API adds nothing beyond the skeleton base. The config
 * goes straight to the superclass, and getApi returns one inner implementation held for the life
 * of the service.
 */
package com.caldanix.cvt.engine.services.host.dutegm;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;

import uber.prime.utils.ClassUtil;

/**
 * 
 * A service providing access to a DutEgmServiceApi
 *
 */
public final class DutEgmService
    extends CvtEgmPlatformService<DutEgmServiceConfig, DutEgmServiceApi> {

    /**
     * Created once per service instance, and every getApi call returns this same object.
     */
    private final DutEgmServiceApiImpl api = new DutEgmServiceApiImpl();

    @ClassUtil.NewInstanceConstructor
    public DutEgmService(final DutEgmServiceConfig config) {
        super(config);
    }
    

    @Override
    public DutEgmServiceApi getApi() {
        return this.api;
    }
    
    
    private class DutEgmServiceApiImpl
        extends CvtEgmPlatformServiceApiSkeleton implements DutEgmServiceApi {

        DutEgmServiceApiImpl() {
            // NO-OP
        }

    }

}
