/*
 * Keeps a list of named timeout entries keyed by their binding string, read from XML or added in
 * code, and pushes them into a CaldaNixBinding as script variables. All access to the list goes
 * through synchronized methods or the snapshot from getEntries(). update() merges another set in.
 * pushToBinding() strips "${" and "}" from each binding to get the variable name.
 */
package com.caldanix.cvt.core.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Values the user can set (timeouts in milliseconds), each known by its Groovy binding, for example
 * "${reconnect.timeOut}".
 */
@JaxbElement( name = "cvt-configurable-values" )
public class CvtConfigurableValues {

	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "entry", type = ConfigurableEntry.class ) )
	private final List<ConfigurableEntry> entries = new ArrayList<>();

	public CvtConfigurableValues() {
	}

	@ClassUtil.NewInstanceConstructor
	public CvtConfigurableValues( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/** Adds the entry, or sets the value of the entry with that binding. */
	public synchronized void add( final String name, final String binding, final String description, final long value ) {
		// An existing entry keeps its name and description; only its value changes. For example,
		// adding ("A", "${t}", "x", 5) and then ("B", "${t}", "y", 9) leaves one entry, named A,
		// with value 9.
		final ConfigurableEntry entry = getEntry( binding );
		if ( entry != null ) {
			entry.value = value;
			return;
		}
		entries.add( new ConfigurableEntry( name, binding, description, value ) );
	}

	/** @return the entry with this binding, or null. */
	public synchronized ConfigurableEntry getEntry( final String binding ) {
		for ( final ConfigurableEntry entry : entries ) {
			// The match is exact: "${t}" and "t" are different bindings, and spaces are not
			// trimmed here.
			if ( entry.binding.equals( binding ) ) {
				return entry;
			}
		}
		return null;
	}

	/** @return the entry with this binding, or a detached one holding the default value. */
	public synchronized ConfigurableEntry getEntry( final String binding, final long defaultValue ) {
		final ConfigurableEntry entry = getEntry( binding );
		// The new entry is not added to the list, and its name is the binding itself.
		return entry != null ? entry : new ConfigurableEntry( binding, binding, "", defaultValue );
	}

	public synchronized Collection<ConfigurableEntry> getEntries() {
		return new ArrayList<>( entries );
	}

	/** Takes over the values of the other's entries (adding those it lacks). */
	public void update( final CvtConfigurableValues other ) {
		// Merging a set into itself would change nothing, so the method returns at once.
		if ( other == null || other == this ) {
			return;
		}
		// Iterates a snapshot of the other set's entries and takes this object's lock inside each
		// add(), so the two locks are never held at the same time.
		for ( final ConfigurableEntry entry : other.getEntries() ) {
			add( entry.name, entry.binding, entry.description, entry.value );
		}
	}

	/** Sets each binding (without its "${" and "}") as a variable holding the value. */
	public void pushToBinding( final CaldaNixBinding binding ) {
		for ( final ConfigurableEntry entry : getEntries() ) {
			// Each value is set as a Long object.
			binding.setVariable( entry.getVariableName(), entry.value );
		}
	}

	@Override
	public String toString() {
		return "CvtConfigurableValues( " + entries + " )";
	}

	/** One configurable value. */
	@JaxbElement( name = "entry" )
	public static class ConfigurableEntry {
		@JaxbElementAttributeAnnotation( name = "name", required = false, defaultValue = "" )
		private String name = "";
		@JaxbElementAttributeAnnotation( name = "binding", required = true )
		private String binding;
		@JaxbElementAttributeAnnotation( name = "description", required = false, defaultValue = "" )
		private String description = "";
		@JaxbElementAttributeAnnotation( name = "value", required = false, defaultValue = "0" )
		private long value;

		@ClassUtil.NewInstanceConstructor
		public ConfigurableEntry( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		ConfigurableEntry( final String name, final String binding, final String description, final long value ) {
			this.name = name == null ? "" : name;
			this.binding = binding;
			this.description = description == null ? "" : description;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getBinding() {
			return binding;
		}

		public String getDescription() {
			return description;
		}

		public long getValue() {
			return value;
		}

		/** @return the binding without its "${" and "}". */
		public String getVariableName() {
			String result = binding.trim();
			// For example, " ${a.b} " becomes "a.b", while "${x" stays "${x" because it lacks the
			// closing brace.
			if ( result.startsWith( "${" ) && result.endsWith( "}" ) ) {
				result = result.substring( 2, result.length() - 1 );
			}
			return result;
		}

		@Override
		public String toString() {
			return binding + "=" + value;
		}
	}
}
