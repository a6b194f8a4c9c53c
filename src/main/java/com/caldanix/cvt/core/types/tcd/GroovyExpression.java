/*
 * Wraps a Groovy expression string, reading null as empty. It can also be built from a device
 * reference, taking that reference's already trimmed text.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * A Groovy expression that a TCD gives and the engine evaluates for a value.
 */
public final class GroovyExpression {

	private final String value;

	public GroovyExpression( final String value ) {
		this.value = value == null ? "" : value;
	}

	public GroovyExpression( final DeviceIdReference deviceIdReference ) {
		this( deviceIdReference.getValue() );
	}

	public static GroovyExpression newInstance( final String value ) {
		return new GroovyExpression( value );
	}

	public String getValue() {
		return value;
	}

	public boolean isEmpty() {
		// Whitespace-only text counts as empty here, unlike equals and hashCode, which compare the
		// raw text.
		return value.trim().isEmpty();
	}

	@Override
	public boolean equals( final Object obj ) {
		return obj instanceof GroovyExpression && ((GroovyExpression) obj).value.equals( value );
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
