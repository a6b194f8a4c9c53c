/*
 * Names the three ways to keep devices of a test case enabled, each with its XML and JMX text, and
 * converts such text or a constant name back to its constant with getInstance.
 */
package com.caldanix.cvt.core.types;

/**
 * Which devices of a test case stay enabled in a universe.
 */
public enum DeviceSelectionMode {
	ALL("all"),
	FIRST("first"),
	RANDOM("random");

	private final String facet;

	DeviceSelectionMode( final String facet ) {
		this.facet = facet;
	}

	/**
	 * @return the value as written in XML and sent over JMX.
	 */
	public String getFacet() {
		return facet;
	}

	/**
	 * Accepts the constant name or the facet, ignoring case.
	 *
	 * @throws IllegalArgumentException if nothing matches.
	 */
	public static DeviceSelectionMode getInstance( final String value ) {
		for( final DeviceSelectionMode v : values() ) {
			// Case is ignored for both spellings, so "Random" and "RANDOM" both give RANDOM. A
			// null or unknown value falls through to the exception.
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown DeviceSelectionMode: " + value );
	}
}
