/*
 * Abstract base for CVT platform services that narrows PlatformService, so its config must be a
 * CvtPlatformServiceConfig and its API a CvtPlatformServiceApi. Each constructor passes its
 * arguments unchanged to the matching superclass constructor.
 */
package com.caldanix.cvt.engine.services;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceSourceBase;

import uber.prime.utils.ClassUtil;

@SuppressWarnings("squid:S119")
public abstract class CvtPlatformService<T extends CvtPlatformServiceConfig, K extends CvtPlatformServiceApi>
        extends PlatformService<T, K> {
    @ClassUtil.NewInstanceConstructor
    protected CvtPlatformService(final T config) {
        super(config);
    }

    protected CvtPlatformService(final T config, final PlatformServiceSourceBase source) {
        super(config, source);
    }

    protected CvtPlatformService(final T config, final String title) {
        super(config, title);
    }
}
