/*
 * Supplies the final, concrete configuration for the engine listener service, with constructors
 * that either build from an existing platform config or service definition, or bind a callback to
 * the listener service class.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class CvtEngineListenerServiceConfig extends CvtEngineListenerServiceConfigSkeleton
{
	public CvtEngineListenerServiceConfig( CvtEgmPlatformServiceConfig platformServiceConfig )
	{
		super( platformServiceConfig );
	}


	/**
	 * Supplies CvtEngineListenerService as the service class, a fixed title and the
	 * cvt-engine-listener logger namespace, so the caller provides only the callback.
	 */
	public CvtEngineListenerServiceConfig( CvtEngineListenerServiceApiCallback callback )
	{
		this( CvtEngineListenerService.class, "CVT Engine Listener", "cvt-engine-listener", callback );
	}


	public CvtEngineListenerServiceConfig( PlatformServiceDefinition platformServiceDefinition )
	{
		super( platformServiceDefinition );
	}


	protected CvtEngineListenerServiceConfig( Class<? extends CvtEngineListenerServiceSkeleton<? extends CvtEngineListenerServiceConfig, ? extends CvtEgmEngineListenerServiceApi>> platformServiceClass,
		String title, String loggerNamespace, CvtEngineListenerServiceApiCallback callback )
	{
		super( platformServiceClass, title, loggerNamespace, callback );
	}


	/**
	 * Always returns the same text and reports none of the configuration's values.
	 */
	@Override
	public String toString()
	{
		return "CvtEngineListenerServiceConfig()";
	}
}
