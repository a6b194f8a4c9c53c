/*
 * Wraps a functional group code as an immutable, trimmed string that compares, hashes and prints
 * as that string; COR is the one ready-made constant.
 */
package com.caldanix.cvt.core.types;

/**
 * A functional group code such as COR or one of a device class's groups.
 */
public final class FunctionalGroupCode implements Comparable<FunctionalGroupCode> {

	public static final FunctionalGroupCode COR = new FunctionalGroupCode( "COR" );

	private final String value;

	public FunctionalGroupCode( final String value ) {
		// Null becomes empty and spaces are trimmed, so new FunctionalGroupCode( " COR " ) equals
		// COR.
		this.value = value == null ? "" : value.trim();
	}

	public String getValue() {
		return value;
	}

	public String toDisplayable() {
		return value;
	}

	@Override
	public int compareTo( final FunctionalGroupCode other ) {
		// Ordering is case-sensitive String order, so "COR" sorts before "cor".
		return value.compareTo( other.value );
	}

	@Override
	public boolean equals( final Object obj ) {
		return obj instanceof FunctionalGroupCode && value.equals( ((FunctionalGroupCode)obj).value );
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
