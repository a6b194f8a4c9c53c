/*
 * Wraps a functional group's class code as an immutable, trimmed string whose equality, hashing
 * and ordering all come from that string alone.
 */
package com.caldanix.cvt.core.types;

/**
 * The class part of a functional group, such as the abbreviation of a device class.
 */
public final class FunctionalGroupClassCode implements Comparable<FunctionalGroupClassCode> {

	private final String value;

	public FunctionalGroupClassCode( final String value ) {
		// Null becomes empty and surrounding spaces are dropped, so " GP " and "GP" are equal and
		// share a hash.
		this.value = value == null ? "" : value.trim();
	}

	public String getValue() {
		return value;
	}

	public String toDisplayable() {
		return value;
	}

	@Override
	public int compareTo( final FunctionalGroupClassCode other ) {
		return value.compareTo( other.value );
	}

	@Override
	public boolean equals( final Object obj ) {
		return obj instanceof FunctionalGroupClassCode && value.equals( ((FunctionalGroupClassCode)obj).value );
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
