package com.caldanix.cvt.core.types;

/**
 * A filter that narrows which surveyed devices a universe tests.
 */
public abstract class DeviceFilter {

	/** @return true when the filter lets every device through. */
	public abstract boolean isAll();

	/** @return true when the filter names no device (and so is not applied). */
	public abstract boolean isEmpty();
}
