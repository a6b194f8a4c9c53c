/*
 * Creates a host finder for a chosen strategy, bound to a host map.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder;

import com.caldanix.cvt.core.types.CvtHostMap;

public interface HostFinderFactory {
	public HostFinder newStrategy(final HostFinder.Strategy strategy, final CvtHostMap hostMap);
}
