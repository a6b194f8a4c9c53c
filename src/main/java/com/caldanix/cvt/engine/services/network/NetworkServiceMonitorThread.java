/*
 * Background worker that keeps a network service's status current. On each execute pass it checks
 * the status held by NetworkServiceSkeleton. If that status is not OK, it clears it, lets the
 * subclass's monitor fill it through the service's report methods, pushes it to listeners and then
 * sleeps for the interval. The status object is shared with the service, so this thread writes to
 * the same instance that listeners read.
 */
package com.caldanix.cvt.engine.services.network;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;

import uber.prime.threads.LongRunningThreadSkeleton;
import uber.prime.types.UberDuration;
import uber.prime.utils.ValidateUtils;

public abstract class NetworkServiceMonitorThread< 
	T extends NetworkServiceConfigSkeleton, 
	K extends CvtEgmPlatformServiceApi, 
	S extends NetworkServiceStatus, 
	L extends NetworkServiceListener
> extends LongRunningThreadSkeleton
{

	protected NetworkServiceMonitorThread(Class<? extends NetworkServiceMonitorThread> clazz, NetworkServiceSkeleton<T, K, S, L, ? extends NetworkServiceMonitorThread> service, String title, String category)
	{
		// Without an explicit interval, each pass waits thirty seconds.
		this(clazz, service, title, category, UberDuration.C_30_SECONDS);
		
	}

	
	
	protected NetworkServiceMonitorThread(Class<? extends NetworkServiceMonitorThread> clazz, NetworkServiceSkeleton<T, K, S, L, ? extends NetworkServiceMonitorThread> service, String title, String category, UberDuration monitorInterval)
	{
		super(title, clazz, category);
		
		this.service = (NetworkServiceSkeleton<T, K, S, L, ? extends NetworkServiceMonitorThread>)ValidateUtils.notNull(service);
		this.monitorInterval = ValidateUtils.notNull(monitorInterval);
	}

	


	// Once the service reports OK it is only slept on; otherwise the status is rebuilt and listeners notified.
	public final void execute() throws Exception 
	{
		// This check makes an OK status sticky. Once monitor reports success, later passes only
		// sleep and do not recheck until something else changes the state.
		if (service.getStatus().getState() == CvtItemState.OK)
		{
			monitorInterval.sleep();
			return;
		}
		
		// Reset must come first. reportSuccess ignores calls while the state is ERROR, so without
		// clearing, a failure from an earlier pass could never become a success, and old messages
		// would keep piling up.
		reset();
		monitor();
		notifyListeners();
		monitorInterval.sleep();
	}
	
	
	
	/**
	 * Subclasses inspect the environment and record the outcome through the service's
	 * reportSuccess, reportFailure or reportUnknown. They start from an UNKNOWN status with no
	 * messages.
	 */
	protected abstract void monitor();

	

	private void notifyListeners()
	{
		service.notifyListeners();
	}
	
	
	
	private void reset()
	{
		service.getStatus().reset();
	}
	
	
	
	private final NetworkServiceSkeleton<T, K, S, L, ? extends NetworkServiceMonitorThread> service;
	private final UberDuration monitorInterval;
}
