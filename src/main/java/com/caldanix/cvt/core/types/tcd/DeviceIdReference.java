/*
 * Holds a device reference as trimmed text, reading null as empty, and compares by that text, so "
 * 5" equals "5".
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.gsa.g2s.core.types.DeviceId;

/**
 * How a TCD points at a device: a plain number (a device id of the device under test's class), a
 * name from the device map (e.g. deviceUnderTest), or a Groovy expression.
 */
public final class DeviceIdReference {

	private final String value;

	public DeviceIdReference( final String value ) {
		this.value = value == null ? "" : value.trim();
	}

	public static DeviceIdReference newInstance( final String value ) {
		return new DeviceIdReference( value );
	}

	public DeviceId asDeviceId() {
		return DeviceId.getInstance( value );
	}

	public String getValue() {
		return value;
	}

	/**
	 * Tells whether the text is a whole number that fits a long: "0042" gives true,
	 * "deviceUnderTest" gives false, and "99999999999999999999" gives false because parseLong
	 * overflows. Empty text returns false before parsing.
	 */
	public boolean isLong() {
		if( value.isEmpty() ) {
			return false;
		}
		try {
			Long.parseLong( value );
			return true;
		} catch( final NumberFormatException e ) {
			return false;
		}
	}

	@Override
	public boolean equals( final Object obj ) {
		return obj instanceof DeviceIdReference && ((DeviceIdReference) obj).value.equals( value );
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
