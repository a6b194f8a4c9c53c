/*
 * Joins the platform service API skeleton with the engine listener API interface and adds only
 * constructors that forward to the superclass.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;

import uber.prime.logger.ModernLogger;

public abstract class CvtEngineListenerServiceApiSkeleton extends CvtEgmPlatformServiceApiSkeleton implements CvtEgmEngineListenerServiceApi
{
	protected CvtEngineListenerServiceApiSkeleton()
	{
		super( );
	}

	protected CvtEngineListenerServiceApiSkeleton( ModernLogger modernLogger )
	{
		super( modernLogger );
	}
}
