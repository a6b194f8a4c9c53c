/*
 * Names the publishing body, parsed case-insensitively with surrounding spaces ignored, so " gsa "
 * gives GSA.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * The body that publishes a test case definition.
 */
public enum Authority {
	GSA;

	public static Authority newInstance( final String value ) {
		return valueOf( value.trim().toUpperCase() );
	}
}
