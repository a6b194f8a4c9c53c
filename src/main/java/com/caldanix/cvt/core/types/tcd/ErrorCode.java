/*
 * Wraps an error code string, reading null as empty, with a shared EMPTY instance meaning no code.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * A CVT error code such as E-EH-00013, as a TCD names it.
 */
public class ErrorCode {

	public static final ErrorCode EMPTY = new ErrorCode( "" );

	private final String value;

	public ErrorCode( final String value ) {
		this.value = value == null ? "" : value;
	}

	public static ErrorCode newInstance( final String value ) {
		return new ErrorCode( value );
	}

	public String getValue() {
		return value;
	}

	public boolean isEmpty() {
		return value.isEmpty();
	}

	@Override
	public boolean equals( final Object obj ) {
		// Matches only the exact same class with equal text, so a subclass instance never equals
		// an ErrorCode of the same value.
		return obj != null && obj.getClass() == getClass() && ((ErrorCode) obj).value.equals( value );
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
