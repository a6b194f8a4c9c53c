/*
 * Narrows NetworkServiceSkeleton to DHCP by fixing the API, status and listener types, leaving the
 * config and monitor thread types to the concrete service. Each instance starts with its own new
 * DhcpServiceStatus, which is UNKNOWN with no messages.
 */
package com.caldanix.cvt.engine.services.network.dhcp;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.NetworkServiceSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

public abstract class DhcpServiceSkeleton<
	T extends NetworkServiceConfigSkeleton, 
	M extends NetworkServiceMonitorThread< T, ? extends CvtEgmPlatformServiceApi, ? extends NetworkServiceStatus, ? extends NetworkServiceListener>
> extends NetworkServiceSkeleton<T, DhcpServiceApi, DhcpServiceStatus, DhcpServiceApi.DhcpServiceListener, M>
{

	protected DhcpServiceSkeleton(T config)
	{
		super(config, new DhcpServiceStatus());
	}
	
}
