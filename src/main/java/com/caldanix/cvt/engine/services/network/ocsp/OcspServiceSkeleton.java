/*
 * Base for OCSP services. It fixes the API, status and listener types of NetworkServiceSkeleton to
 * the OCSP ones, while subclasses such as OcspService choose the config type and the monitor
 * thread type.
 */
package com.caldanix.cvt.engine.services.network.ocsp;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.NetworkServiceSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

/**
 * A skeletal implementation of an OCSP network service.
 */
public abstract class OcspServiceSkeleton<T extends NetworkServiceConfigSkeleton,
                                          M extends NetworkServiceMonitorThread<T, ? extends CvtEgmPlatformServiceApi, ? extends NetworkServiceStatus, ? extends NetworkServiceListener>>
   extends NetworkServiceSkeleton<T, OcspServiceApi, OcspServiceStatus, OcspServiceApi.OcspServiceListener, M>
{
   /*
    * Constructors
    */

   protected OcspServiceSkeleton(final T config)
   {
      // Each service instance starts with its own new OcspServiceStatus rather than sharing one.
      super(config, new OcspServiceStatus());
   }
}
