/*
 * Configuration base for the network services. Each of its three constructors passes its arguments
 * unchanged to CvtEgmPlatformServiceConfig, so a subclass can be built from a service class and
 * titles, from an existing config, or from a platform service definition.
 */
package com.caldanix.cvt.engine.services.network;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public abstract class NetworkServiceConfigSkeleton extends CvtEgmPlatformServiceConfig 
{

	/**
	 * The bound on the class argument only accepts NetworkServiceSkeleton subclasses, so a config
	 * can only name a service that uses the network service types.
	 */
	protected NetworkServiceConfigSkeleton(Class<? extends NetworkServiceSkeleton<? extends NetworkServiceConfigSkeleton, ? extends CvtEgmPlatformServiceApi, ? extends NetworkServiceStatus, ? extends NetworkServiceListener, ? extends NetworkServiceMonitorThread>> platformServiceClass, String title, String loggerTitle)
	{		
		super(platformServiceClass, title, loggerTitle);
	}

	
	
	
	protected NetworkServiceConfigSkeleton(CvtEgmPlatformServiceConfig config)
	{
		super(config);
	}
	
	
	
	protected NetworkServiceConfigSkeleton(PlatformServiceDefinition platformServiceDefinition)
	{
		super(platformServiceDefinition);
	}

}
