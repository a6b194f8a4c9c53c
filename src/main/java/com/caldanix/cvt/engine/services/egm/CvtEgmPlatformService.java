/*
 * Abstract base for platform services whose config and API types are bounded to the EGM config and
 * API types. Each of its three constructors forwards its arguments unchanged to
 * CvtPlatformService.
 */
package com.caldanix.cvt.engine.services.egm;

import com.caldanix.cvt.engine.services.CvtPlatformService;
import com.caldanix.gsa.common.services.PlatformServiceSourceBase;

import uber.prime.utils.ClassUtil;

public abstract class CvtEgmPlatformService<T extends CvtEgmPlatformServiceConfig, K extends CvtEgmPlatformServiceApi>
        extends
        CvtPlatformService<T, K> {

    /**
     * Only the single-argument constructor carries ClassUtil.NewInstanceConstructor.
     */
    @ClassUtil.NewInstanceConstructor
    protected CvtEgmPlatformService(final T config) {

        super(config);
    }

    protected CvtEgmPlatformService(final T config,
            final PlatformServiceSourceBase source) {

        super(config, source);
    }

    protected CvtEgmPlatformService(final T config, final String title) {

        super(config, title);
    }
}
