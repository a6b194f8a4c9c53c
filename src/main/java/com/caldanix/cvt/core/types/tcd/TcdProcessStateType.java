/*
 * Parses state text leniently: " reviewed " becomes REVIEWED and hyphens become underscores; text
 * that matches no state throws IllegalArgumentException.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * How far a TCD has come through review. Production runs skip UNKNOWN.
 */
public enum TcdProcessStateType {
	DRAFT,
	REVIEWED,
	APPROVED,
	UNKNOWN;

	public static TcdProcessStateType newInstance( final String value ) {
		return valueOf( value.trim().toUpperCase().replace( '-', '_' ) );
	}
}
