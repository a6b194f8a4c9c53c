/*
 * Lists the three test-mode choices, each with the lower-case text used in XML and JMX;
 * newInstance maps such text, or a constant name, back to its constant.
 */
package com.caldanix.cvt.core.types;

/**
 * Whether test cases that need an operator are selected.
 */
public enum CvtTestMode {
	ALL("all"),
	INTERACTIVE("interactive"),
	NON_INTERACTIVE("non-interactive");

	private final String facet;

	CvtTestMode( final String facet ) {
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
	public static CvtTestMode newInstance( final String value ) {
		for( final CvtTestMode v : values() ) {
			// Both spellings match ignoring case, so "NON_INTERACTIVE", "non-interactive" and
			// "Non_Interactive" all give NON_INTERACTIVE. A null value matches nothing and ends in
			// the exception.
			if( v.name().equalsIgnoreCase( value ) || v.facet.equalsIgnoreCase( value ) ) {
				return v;
			}
		}
		throw new IllegalArgumentException( "Unknown CvtTestMode: " + value );
	}
}
