/*
 * Wraps an event code string, reading null as empty; EMPTY stands for no code.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * A G2S event code such as G2S_CBE101, as a TCD names it.
 */
public class EventCode {

	public static final EventCode EMPTY = new EventCode( "" );

	private final String value;

	public EventCode( final String value ) {
		this.value = value == null ? "" : value;
	}

	public static EventCode newInstance( final String value ) {
		return new EventCode( value );
	}

	public String getValue() {
		return value;
	}

	public boolean isEmpty() {
		return value.isEmpty();
	}

	@Override
	public boolean equals( final Object obj ) {
		// Requires the exact same class (not a subclass) and equal text; the constructor's null
		// handling keeps value non-null here.
		return obj != null && obj.getClass() == getClass() && ((EventCode) obj).value.equals( value );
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
