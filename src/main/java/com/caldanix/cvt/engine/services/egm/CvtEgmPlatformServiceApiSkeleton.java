/*
 * Abstract base for EGM service API implementations. It inherits from PlatformServiceApiSkeleton
 * and declares CvtEgmPlatformServiceApi, and its three constructors forward to the parent.
 */
package com.caldanix.cvt.engine.services.egm;

import com.caldanix.gsa.common.services.PlatformServiceApiSkeleton;

import uber.prime.logger.ModernLogger;

public abstract class CvtEgmPlatformServiceApiSkeleton
        extends
        PlatformServiceApiSkeleton
        implements
            CvtEgmPlatformServiceApi {

    /**
     * Passes CvtEgmPlatformServiceApiSkeleton.class itself rather than the concrete subclass. A
     * subclass that needs its own class and a title passed up uses the two-argument form.
     */
    protected CvtEgmPlatformServiceApiSkeleton() {

        super(CvtEgmPlatformServiceApiSkeleton.class);
    }

    protected CvtEgmPlatformServiceApiSkeleton(
            final Class<? extends CvtEgmPlatformServiceApiSkeleton> clazz,
            final String title) {

        super(clazz, title);
    }

    protected CvtEgmPlatformServiceApiSkeleton(final ModernLogger logger) {

        super(logger);
    }
}
