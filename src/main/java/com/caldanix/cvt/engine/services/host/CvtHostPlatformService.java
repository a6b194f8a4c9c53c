/*
 * Abstract base for host-side platform services. It fixes the config type to
 * CvtHostPlatformServiceConfig and the API type to CvtHostPlatformServiceApi, and each constructor
 * hands its arguments unchanged to PlatformService.
 */
package com.caldanix.cvt.engine.services.host;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceSourceBase;

import uber.prime.utils.ClassUtil;

public abstract class CvtHostPlatformService<T extends CvtHostPlatformServiceConfig, K extends CvtHostPlatformServiceApi> extends
        PlatformService<T, K> {
    // ------------------------------------------------
    // Constructors

    @ClassUtil.NewInstanceConstructor
    protected CvtHostPlatformService(final T config) {
        super(config);
    }

    /**
     * Same as the config-only form, plus a PlatformServiceSourceBase passed to the superclass.
     */
    protected CvtHostPlatformService(final T config, final PlatformServiceSourceBase source) {
        super(config, source);
    }

    protected CvtHostPlatformService(final T config, final String title) {
        super(config, title);
    }
}
