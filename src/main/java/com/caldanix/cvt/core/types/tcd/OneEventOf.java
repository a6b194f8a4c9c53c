/*
 * Reads a one-event-of group: a target device, an optional referenced action id, a retry flag and
 * the events of which one is expected. When built from XML, the group hands its target to each
 * event that names none. When built in code from a target, it starts empty and takes events
 * through addEvent, which hands down no target.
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
 * Events of which exactly one is expected (several when they are listed as alternatives).
 */
@JaxbElement( name = "one-event-of", namespaceURI = TestCaseDefinition.NAMESPACE )
public class OneEventOf {

	@JaxbElementAttributeAnnotation( name = "target-id", required = false, defaultValue = "deviceUnderTest" )
	private DeviceIdReference targetId;

	@JaxbElementAttributeAnnotation( name = "ref-action-id", required = false, defaultValue = "" )
	private String refActionId;

	@JaxbElementAttributeAnnotation( name = "retry", required = false, defaultValue = "false" )
	private boolean retry;

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "event", type = Event.class ) }, ordinal = 1 )
	private final List<Event> events = new ArrayList<>();

	/**
	 * Events that name no target of their own take this one's.
	 */
	@ClassUtil.NewInstanceConstructor
	public OneEventOf( final Element root ) {
		// The deviceUnderTest default is set here as well as in the annotation, so it holds when
		// target-id is absent.
		this.targetId = new DeviceIdReference( "deviceUnderTest" );
		this.refActionId = "";
		new XmlUnmarshaller().unmarshall( this, root );
		// Runs after unmarshalling because the events list is empty until then.
		for( final Event event : events ) {
			event.inheritTarget( targetId );
		}
	}

	public DeviceIdReference getTargetId() {
		return targetId;
	}

	public String getRefActionId() {
		return refActionId;
	}

	public boolean isRetry() {
		return retry;
	}

	public List<Event> getEvents() {
		return events;
	}

	public OneEventOf( final DeviceIdReference targetId ) {
		this.targetId = targetId;
		this.refActionId = "";
	}

	public void addEvent( final Event event ) {
		events.add( event );
	}

	public Event getFirstEvent() {
		// Returns null when the group has no events.
		return events.isEmpty() ? null : events.get( 0 );
	}

	public int getSize() {
		return events.size();
	}

	public boolean isSingle() {
		// True for exactly one event; false both for none and for several alternatives.
		return events.size() == 1;
	}

	@Override
	public String toString() {
		return "OneEventOf( " + "targetId=" + targetId + ", " + "refActionId=" + refActionId + ", " + "retry=" + retry + " )";
	}
}
