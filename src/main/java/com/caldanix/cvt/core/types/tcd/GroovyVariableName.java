/*
 * Wraps a binding variable name, reading null as empty, with EMPTY meaning no name;
 * DeviceIdDefinition extends it.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * The name of a variable in the Groovy binding.
 */
public class GroovyVariableName {

	public static final GroovyVariableName EMPTY = new GroovyVariableName( "" );

	private final String value;

	public GroovyVariableName( final String value ) {
		this.value = value == null ? "" : value;
	}

	public static GroovyVariableName newInstance( final String value ) {
		return new GroovyVariableName( value );
	}

	public String getValue() {
		return value;
	}

	public boolean isEmpty() {
		return value.isEmpty();
	}

	@Override
	public boolean equals( final Object obj ) {
		// Because the classes must match exactly, a DeviceIdDefinition never equals a
		// GroovyVariableName with the same text.
		return obj != null && obj.getClass() == getClass() && ((GroovyVariableName) obj).value.equals( value );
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
