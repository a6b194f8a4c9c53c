/*
 * Reads the events a step waits for: a list of one-event-of groups and a timeout template. The
 * template is evaluated later, so it may hold a Groovy expression rather than a fixed number.
 */
package com.caldanix.cvt.core.types.tcd;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The events a step waits for, and how long it waits (a template giving milliseconds).
 */
@JaxbElement( name = "events", namespaceURI = TestCaseDefinition.NAMESPACE )
public class Events {

	@JaxbElementAttributeAnnotation( name = "timeout", required = false, defaultValue = "30000" )
	private GroovyTemplate timeout;

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "one-event-of", type = OneEventOf.class ) }, ordinal = 0 )
	private final List<OneEventOf> events = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public Events( final Element root ) {
		// Set before unmarshalling so the 30000 default holds when the timeout attribute is
		// absent. The no-argument constructor sets the same value for an events block with no
		// groups.
		this.timeout = new GroovyTemplate( "30000" );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public GroovyTemplate getTimeout() {
		return timeout;
	}

	public List<OneEventOf> getEvents() {
		return events;
	}

	public Events() {
		this.timeout = new GroovyTemplate( "30000" );
	}

	public boolean isEmpty() {
		// Counts groups, not single events, so one empty one-event-of group still makes this
		// false.
		return events.isEmpty();
	}

	@Override
	public String toString() {
		return "Events( " + "timeout=" + timeout + " )";
	}
}
