/*
 * Supplies a single shared factory that maps each strategy to its finder class and hands every new
 * finder the given host map.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder;

import com.caldanix.cvt.core.types.CvtHostMap;

import uber.prime.exceptions.UberRuntimeException;

public final class HostFinderFactoryImpl implements HostFinderFactory {
	private static HostFinderFactory	instance	= new HostFinderFactoryImpl();

	public static HostFinderFactory getInstance() {
		return instance;
	}

	// Cannot be instantiated.
	private HostFinderFactoryImpl() {}

	@Override
	public HostFinder newStrategy(final HostFinder.Strategy strategy, final CvtHostMap hostMap) {
		// A null strategy fails here with a NullPointerException, and an enum constant without a
		// case reaches the default throw.
		switch (strategy) {
			case STRICT:
				return new StrictHostFinder(hostMap);
			case BEST_FIT:
				return new BestFitHostFinder(hostMap);
			default:
				throw new UberRuntimeException("Unknown strategy %s", strategy);
		}
	}
}
