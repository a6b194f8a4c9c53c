/*
 * Wraps template text and turns it into a value only on demand. evaluate runs the text through
 * GroovyUtil against the given binding, and toDuration or toInteger trim and parse the resulting
 * text.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.CaldaNixBinding;

import uber.core.utils.GroovyUtil;
import uber.prime.types.UberDuration;

/**
 * A Groovy template (text with ${...} parts) that a TCD gives for a value.
 */
public class GroovyTemplate {

	public static final GroovyTemplate EMPTY = new GroovyTemplate( "" );

	private final String value;

	public GroovyTemplate( final String value ) {
		this.value = value == null ? "" : value;
	}

	public static GroovyTemplate newInstance( final String value ) {
		return new GroovyTemplate( value );
	}

	public String getValue() {
		return value;
	}

	public boolean isEmpty() {
		return value.isEmpty();
	}

	/**
	 * Evaluates the template against the binding and reads the result as milliseconds.
	 */
	public UberDuration toDuration( final CaldaNixBinding binding ) throws GroovyUtil.GroovyUtilException {
		// For example, with t bound to 15000, the template ${t * 2} yields 30000. Text that is not
		// a whole number makes parseLong throw NumberFormatException, which is unchecked and is
		// not wrapped.
		return UberDuration.newInstance( Long.parseLong( evaluate( binding ).trim() ) );
	}

	public int toInteger( final CaldaNixBinding binding ) throws GroovyUtil.GroovyUtilException {
		return Integer.parseInt( evaluate( binding ).trim() );
	}

	public boolean startsWith( final String prefix ) {
		// Tests the raw, unevaluated text.
		return value.startsWith( prefix );
	}

	private String evaluate( final CaldaNixBinding binding ) throws GroovyUtil.GroovyUtilException {
		return GroovyUtil.executeTemplate( binding.getBinding(), value );
	}

	@Override
	public boolean equals( final Object obj ) {
		// Matches only the exact same class with equal text.
		return obj != null && obj.getClass() == getClass() && ((GroovyTemplate) obj).value.equals( value );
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
