/*
 * Base class for NTP services: it fixes the API, status and listener types to the NTP ones and
 * leaves the config type T and the monitor thread type M to the subclass.
 */
package com.caldanix.cvt.engine.services.network.ntp;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.NetworkServiceSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

/**
 * A skeleton for implementing an NTP service.
 *
 */
public abstract class NtpServiceSkeleton<T extends NetworkServiceConfigSkeleton, M extends NetworkServiceMonitorThread<T, ? extends CvtEgmPlatformServiceApi, ? extends NetworkServiceStatus, ? extends NetworkServiceListener>>
    extends
    NetworkServiceSkeleton<T, NtpServiceApi, NtpServiceStatus, NtpServiceApi.NtpServiceListener, M>
{
  protected NtpServiceSkeleton(final T config)
  {
    // Each service gets its own fresh status, with the client marked invalid and "not yet
    // configured" messages until a client is first built.
    super( config, new NtpServiceStatus() );
  }
}
