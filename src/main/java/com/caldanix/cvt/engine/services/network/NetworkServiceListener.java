/*
 * Callback through which a network service hands its status to observers.
 */
package com.caldanix.cvt.engine.services.network;

public interface NetworkServiceListener 
{

	/**
	 * NetworkServiceSkeleton.notifyListeners passes the service's own status instance here, not a
	 * copy.
	 */
	public void updateServiceNew(NetworkServiceStatus status);
	
}
