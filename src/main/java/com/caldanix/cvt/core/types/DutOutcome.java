/*
 * Lists the five outcomes of a DUT request, each with the lower-case text used in XML and JMX;
 * getInstance turns that text or a constant name back into its constant.
 */
package com.caldanix.cvt.core.types;

/**
 * Answer of the operator to a DUT (device under test) request.
 */
public enum DutOutcome {
	TRUE("true"),
	FALSE("false"),
	CANCEL("cancel"),
	INTERRUPTED("interrupted"),
	TIMEOUT("timeout");

	private final String facet;

	DutOutcome( final String facet ) {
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
	public static DutOutcome getInstance( final String value ) {
		for( final DutOutcome v : values() ) {
			// Matching ignores case for both spellings, so "Timeout" gives TIMEOUT. Null or
			// unknown text ends in IllegalArgumentException.
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown DutOutcome: " + value );
	}
}
