/*
 * Names the two G2S sides CVT can act against, each with the lowercase facet used in XML and JMX.
 */
package com.caldanix.cvt.core.types;

/**
 * The side of the G2S conversation that CVT plays against.
 */
public enum Endpoint {
	EGM("egm"),
	HOST("host");

	private final String facet;

	Endpoint( final String facet ) {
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
	public static Endpoint getInstance( final String value ) {
		// Either spelling matches in any case, so "HOST", "host" and "Host" all give HOST; a null
		// value matches nothing and ends in the exception.
		for( final Endpoint v : values() ) {
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown Endpoint: " + value );
	}
}
