/*
 * Lists the G2S protocol versions CVT knows, each tied to the dotted schema version string that it
 * also prints as.
 */
package com.caldanix.cvt.core.types;

/**
 * G2S protocol versions; the facet is the schema version string.
 */
public enum G2sProtocolVersion {
	V1_1_0("1.1.0"),
	V2_1_0("2.1.0"),
	V3_0_0("3.0.0"),
	V3_1_0("3.1.0");

	private final String facet;

	G2sProtocolVersion( final String facet ) {
		this.facet = facet;
	}

	/**
	 * @return the value as written in XML and sent over JMX.
	 */
	public String getFacet() {
		return facet;
	}

	/**
	 * @return the version as shown to people, e.g. "3.0.0"; the reports print it this way.
	 */
	@Override
	public String toString() {
		return facet;
	}

	/**
	 * Accepts the constant name or the facet, ignoring case.
	 *
	 * @throws IllegalArgumentException if nothing matches.
	 */
	public static G2sProtocolVersion getInstance( final String value ) {
		// Either spelling works in any case, so "V3_0_0", "v3_0_0" and "3.0.0" all give V3_0_0; a
		// null or unknown value such as "3.0" ends in the exception.
		for( final G2sProtocolVersion v : values() ) {
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown G2sProtocolVersion: " + value );
	}
}
