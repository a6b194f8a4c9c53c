/*
 * Wraps a Groovy Binding so that CVT code sets and reads script variables through synchronized
 * methods that accept null names. Variables come from callers directly, or from
 * CvtConfigurableValues through inject(). getVariables() hands out copies, so callers never
 * iterate the live map.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.cvt.core.types.tcd.GroovyVariableName;

import groovy.lang.Binding;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The variables that CVT's Groovy scripts and templates see: a Groovy Binding with typed setters.
 */
public class CaldaNixBinding {

	private final Binding binding;

	public CaldaNixBinding() {
		this.binding = new Binding();
	}

	/** A copy: later changes to either do not show in the other. */
	public CaldaNixBinding( final CaldaNixBinding other ) {
		this.binding = new Binding();
		if ( other != null ) {
			for ( final Map.Entry<String, Object> entry : other.getVariables().entrySet() ) {
				// Only the map entries are copied; both bindings hold the same value objects.
				this.binding.setVariable( entry.getKey(), entry.getValue() );
			}
		}
	}

	/** @return the Groovy binding itself (changes to it are changes to this). */
	public Binding getBinding() {
		return binding;
	}

	/** @return the Groovy binding to run a script or template against. */
	public Binding toBinding() {
		// Returns the same object as getBinding(); nothing is copied.
		return binding;
	}

	public synchronized void setVariable( final String name, final Object value ) {
		binding.setVariable( name, value );
	}

	public void setVariable( final GroovyVariableName name, final Object value ) {
		setVariable( name.getValue(), value );
	}

	/** @return the variable, or null when it is not set. */
	public Object getVariable( final String name ) {
		return getVariable( name, null );
	}

	/** @return the variable, or the default when it is not set. */
	public synchronized Object getVariable( final String name, final Object defaultValue ) {
		// A variable set to null returns null, not the default, because hasVariable() is true for
		// it. A null name returns the default.
		return name != null && binding.hasVariable( name ) ? binding.getVariable( name ) : defaultValue;
	}

	public Object getVariable( final GroovyVariableName name, final Object defaultValue ) {
		return getVariable( name.getValue(), defaultValue );
	}

	/** Sets the configurable values (timeouts) as variables. */
	public void inject( final CvtConfigurableValues values ) {
		if ( values != null ) {
			values.pushToBinding( this );
		}
	}

	@SuppressWarnings( "unchecked" )
	public synchronized Map<String, Object> getVariables() {
		// Builds a new map on each call, in the binding's iteration order.
		return new LinkedHashMap<>( (Map<String, Object>) binding.getVariables() );
	}

	public Map<String, Object> getVariablesSorted() {
		// Keys are sorted by String order, so "Timeout" comes before "delay" because upper case
		// sorts first.
		return new TreeMap<>( getVariables() );
	}

	@Override
	public String toString() {
		// Lists the variable names only, never their values.
		return "CaldaNixBinding( " + getVariables().keySet() + " )";
	}
}
