/*
 * Gives the two test case results, each with the lowercase facet used in XML and JMX.
 */
package com.caldanix.cvt.core.types;

/**
 * Outcome of one test case.
 */
public enum TestOutcome {
	SUCCESS("success"),
	FAILURE("failure");

	private final String facet;

	TestOutcome( final String facet ) {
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
	public static TestOutcome getInstance( final String value ) {
		// A name or facet in any case matches, e.g. "Success"; null or anything else such as
		// "pass" throws.
		for( final TestOutcome v : values() ) {
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown TestOutcome: " + value );
	}
}
