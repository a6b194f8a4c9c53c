/*
 * Generic base for a monitored network service, holding one status object, a list of listeners and
 * a single monitor-thread reference. start replaces any running monitor thread with one built by
 * createMonitorThread. That thread updates the status through the report methods and calls
 * notifyListeners. shutdown stops the thread before the platform service shuts down. The report
 * methods only forward to the status, so the service and its monitor thread share the same state.
 */
package com.caldanix.cvt.engine.services.network;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;

import java.util.ArrayList;
import java.util.List;

import uber.prime.threads.ThreadManagerUtil;
import uber.prime.utils.ValidateUtils;

public abstract class NetworkServiceSkeleton<
	T extends NetworkServiceConfigSkeleton, 
	K extends CvtEgmPlatformServiceApi, 
	S extends NetworkServiceStatus, 
	L extends NetworkServiceListener,
	M extends NetworkServiceMonitorThread< T, ? extends CvtEgmPlatformServiceApi, ? extends NetworkServiceStatus, ? extends NetworkServiceListener>
> extends CvtEgmPlatformService<T, K > 
{

	protected NetworkServiceSkeleton(T config, S status)
	{
		super(config);
		
		this.status = ValidateUtils.notNull(status);
		this.listeners = new ArrayList<L>();
	}
	
	
	
	/**
	 * Duplicates are allowed, so a listener added twice is notified twice per pass. The list is a
	 * plain ArrayList with no synchronization.
	 */
	public final void addListener(L listener)
	{
		listeners.add(listener);
	}
	
	

	public final S getStatus()
	{
		return status;
	}
	
	
	
	public final void notifyListeners()
	{
		// Every listener gets the same live status instance, so a listener that keeps it will see
		// later passes rewrite it.
		S newStatus = status;
		for (L listener : listeners) listener.updateServiceNew(newStatus);
	}

	
	
	public final void removeListener(L listener)
	{
		// Removes only the first matching entry.
		listeners.remove(listener);
	}
	
	

	public final void reportFailure(String message)
	{
		status.reportFailure(message);
	}

	
	
	public final void reportSuccess()
	{
		status.reportSuccess();
	}	
	
	
	
	public final void reportSuccess(String message)
	{
		status.reportSuccess(message);
	}
	
	
	
	public final void reportUnknown(String message)
	{
		status.reportUnknown(message);
	}

	
	
	public final void reset()
	{
		status.reset();
	}
	
	
	
	@Override
	public void shutdown()
	{
		stopMonitorThread();

		super.shutdown();
	}
	
	
	
	protected abstract M createMonitorThread();
	
	

	// Restarts monitoring with a fresh monitor thread.
	protected final void start()
	{
		// The old thread is shut down and dropped before the new one is created, so the field
		// never points at two monitors in turn without the first being stopped.
		stopMonitorThread();
		startMonitorThread();
	}

	
	
	private void startMonitorThread()
	{
		monitorThread = createMonitorThread();
		// The thread is created through ThreadManagerUtil around the monitor and started
		// immediately.
		Thread thread = ThreadManagerUtil.newInstance(monitorThread);
		thread.start();
	}
	
	
	
	private void stopMonitorThread()
	{
		if (monitorThread != null)
		{
			monitorThread.shutdown();
			monitorThread = null;
		}
	}
	
	
	
	private final List<L> listeners;
	/**
	 * Declared volatile so that the writes made by start and shutdown are visible to other threads
	 * that read the field.
	 */
	private volatile M monitorThread;
	private final S status;
}
