/*
 * Abstract base for host service API implementations, joining PlatformServiceApiSkeleton with the
 * CvtHostPlatformServiceApi marker.
 */
package com.caldanix.cvt.engine.services.host;

import com.caldanix.gsa.common.services.PlatformServiceApiSkeleton;

import uber.prime.logger.ModernLogger;

public abstract class CvtHostPlatformServiceApiSkeleton extends PlatformServiceApiSkeleton implements
        CvtHostPlatformServiceApi {
    // --------------------------------------------------
    // Constructors

    protected CvtHostPlatformServiceApiSkeleton() {
        // Passes this skeleton's class rather than the subclass's, so every subclass using this
        // constructor gives the superclass the same class.
        super(CvtHostPlatformServiceApiSkeleton.class);
    }

    protected CvtHostPlatformServiceApiSkeleton(final ModernLogger logger) {
        super(logger);
    }
}
