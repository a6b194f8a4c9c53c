/*
 * Lists the coverage levels a test session can run at, each with the lowercase facet used in XML
 * and JMX.
 */
package com.caldanix.cvt.core.types;

/**
 * How much of a functional group a test session covers.
 */
public enum ScopeType {
	QUICK("quick"),
	SUFFICIENT("sufficient"),
	COVERAGE("coverage"),
	CONTINUOUS("continuous");

	private final String facet;

	ScopeType( final String facet ) {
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
	public static ScopeType getInstance( final String value ) {
		// A name or facet in any case matches, e.g. "Quick"; a null or unknown value such as
		// "full" throws.
		for( final ScopeType v : values() ) {
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown ScopeType: " + value );
	}
}
