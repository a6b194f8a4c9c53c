/*
 * DHCP service configuration that binds DhcpService with its titles and carries the interval
 * between monitor passes. Only the interval constructors set that interval; the constructors
 * taking an existing config or a platform service definition leave it null.
 */
package com.caldanix.cvt.engine.services.network.dhcp;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.types.UberDuration;

public class DhcpServiceConfig extends NetworkServiceConfigSkeleton
{

	public DhcpServiceConfig()
	{
		// The default interval is thirty seconds.
		this(UberDuration.C_30_SECONDS);
	}

	
	
	public DhcpServiceConfig(CvtEgmPlatformServiceConfig config)
	{
		super(config);
	}
	
	
	
	public DhcpServiceConfig(PlatformServiceDefinition platformServiceDefinition)
	{
		super(platformServiceDefinition);
	}
	
	
	
	public DhcpServiceConfig(UberDuration monitorInterval)
	{
		super(DhcpService.class, "DHCP", "dhcp");
		
		this.monitorInterval = monitorInterval;
	}
	
	
	
	public UberDuration getMonitorInterval()
	{
		return monitorInterval;
	}
	
	
	
	private UberDuration monitorInterval;
}
