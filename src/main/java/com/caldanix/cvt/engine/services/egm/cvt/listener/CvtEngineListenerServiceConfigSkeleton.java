/*
 * Adds the listener callback to the general platform service configuration that an engine listener
 * service is built from.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.utils.ValidateUtils;

public abstract class CvtEngineListenerServiceConfigSkeleton extends CvtEgmPlatformServiceConfig
{
	/**
	 * Assigned only by the four-argument constructor; configs built from another platform config
	 * or from a service definition leave it null, so getCallback returns null for them.
	 */
	private CvtEngineListenerServiceApiCallback callback;

	protected CvtEngineListenerServiceConfigSkeleton( Class<? extends CvtEgmPlatformService<? extends CvtEgmPlatformServiceConfig, ? extends CvtEgmPlatformServiceApi>> platformServiceClazz,
		String serviceName, String loggerName, CvtEngineListenerServiceApiCallback callback )
	{
		super( platformServiceClazz, serviceName, loggerName );
		ValidateUtils.notNull( callback );
		this.callback = callback;
	}


	protected CvtEngineListenerServiceConfigSkeleton( CvtEgmPlatformServiceConfig platformServiceConfig )
	{
		super( platformServiceConfig );
	}


	protected CvtEngineListenerServiceConfigSkeleton( PlatformServiceDefinition platformServiceDefinition )
	{
		super( platformServiceDefinition );
	}
	
	
	public CvtEngineListenerServiceApiCallback getCallback( )
	{
		return callback;
	}
}
