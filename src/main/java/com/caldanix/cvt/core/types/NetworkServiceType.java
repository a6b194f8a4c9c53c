/*
 * Enumerates the network services CVT monitors or needs, each paired with the hyphenated lowercase
 * facet used in XML and JMX.
 */
package com.caldanix.cvt.core.types;

/**
 * Network services that CVT monitors or needs.
 */
public enum NetworkServiceType {
	DHCP("dhcp"),
	DNS("dns"),
	NTP("ntp"),
	OCSP("ocsp"),
	SCEP("scep"),
	GUEST_HOST_CERTIFICATE("guest-host-certificate"),
	HOST_CERTIFICATE("host-certificate"),
	NON_GUEST_HOST_CERTIFICATE("non-guest-host-certificate");

	private final String facet;

	NetworkServiceType( final String facet ) {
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
	public static NetworkServiceType getInstance( final String value ) {
		// Case is ignored but separators are not, so "host_certificate" and "HOST-CERTIFICATE"
		// both match HOST_CERTIFICATE, while "host certificate" matches nothing and throws.
		for( final NetworkServiceType v : values() ) {
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown NetworkServiceType: " + value );
	}
}
