/*
 * Parses a host role ignoring case and surrounding spaces, reading dashes as underscores, so
 * "non-guest" gives NON_GUEST.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * The host role a TCD action talks through.
 */
public enum HostType {
	CONFIGURATOR,
	GUEST,
	NON_GUEST,
	OWNER;

	public static HostType newInstance( final String value ) {
		return valueOf( value.trim().toUpperCase().replace( '-', '_' ) );
	}
}
