/*
 * Platform service for the DUT host with no behavior of its own. The constructor only passes its
 * config upward, and getApi always returns the same private API object, whose class adds nothing
 * beyond the shared skeleton it extends.
 */
package com.caldanix.cvt.engine.services.egm.duthost;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;

import uber.prime.utils.ClassUtil;

/**
 * Hosts the DUT
 */
public final class DutHostService extends CvtEgmPlatformService<DutHostServiceConfig, DutHostServiceApi> {
    private final DutHostServiceApiImpl api = new DutHostServiceApiImpl();

    @ClassUtil.NewInstanceConstructor
    public DutHostService(final DutHostServiceConfig config) {
        super(config);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.caldanix.gsa.common.services.PlatformService#getApi()
     */
    @Override
    public DutHostServiceApi getApi() {
        return api;
    }

    private class DutHostServiceApiImpl extends CvtEgmPlatformServiceApiSkeleton implements DutHostServiceApi {
        DutHostServiceApiImpl() {
        }
    }
}
