/*
 * Fixes the SCEP API, status and listener types for a network service while leaving its config and
 * monitor-thread types open.
 */
package com.caldanix.cvt.engine.services.network.scep;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.NetworkServiceSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

public abstract class ScepServiceSkeleton<T extends NetworkServiceConfigSkeleton,
        M extends NetworkServiceMonitorThread<T, ? extends CvtEgmPlatformServiceApi, ? extends NetworkServiceStatus,
                ? extends NetworkServiceListener>>
        extends NetworkServiceSkeleton<T, ScepServiceApi, ScepServiceStatus, ScepServiceApi.ScepServiceListener, M> {
    protected ScepServiceSkeleton(final T config) {
        // Each service instance gets its own new, empty status object rather than a shared one.
        super(config, new ScepServiceStatus());
    }
}
