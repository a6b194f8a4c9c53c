/*
 * Lists the transport protocol versions, each tied to the dotted version string that it also
 * prints as.
 */
package com.caldanix.cvt.core.types;

/**
 * G2S transport (SOAP) protocol versions.
 */
public enum TransportProtocolVersion {
	V_1_2_0("1.2.0");

	private final String facet;

	TransportProtocolVersion( final String facet ) {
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
	public static TransportProtocolVersion getInstance( final String value ) {
		// Either spelling works in any case, so "V_1_2_0", "v_1_2_0" and "1.2.0" all give V_1_2_0;
		// null or an unknown value such as "1.2" throws.
		for( final TransportProtocolVersion v : values() ) {
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown TransportProtocolVersion: " + value );
	}
}
