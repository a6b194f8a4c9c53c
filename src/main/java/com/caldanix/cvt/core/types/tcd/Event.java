/*
 * Describes one expected event read from XML: its code, target device reference, count and an
 * optional flag. The count works as a countdown while sightings are matched, and reset restores
 * the count read from the TCD, which is kept in originalCount. Events inside a one-event-of that
 * name no target of their own take the group's target through inheritTarget, which is called after
 * both are read.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * An event the EGM must report, count times, from the target device.
 */
@JaxbElement( name = "event", namespaceURI = TestCaseDefinition.NAMESPACE )
public class Event {

	@JaxbElementAttributeAnnotation( name = "event-code", required = true )
	private EventCode eventCode;

	/**
	 * Defaults to empty text, which inheritTarget treats as no target.
	 */
	@JaxbElementAttributeAnnotation( name = "target-id", required = false, defaultValue = "" )
	private DeviceIdReference targetId;

	@JaxbElementAttributeAnnotation( name = "count", required = false, defaultValue = "1" )
	private int count;

	@JaxbElementAttributeAnnotation( name = "optional", required = false, defaultValue = "false" )
	private boolean optional;

	@JaxbTransient
	private int originalCount;

	@ClassUtil.NewInstanceConstructor
	public Event( final Element root ) {
		this.targetId = new DeviceIdReference( "" );
		this.count = 1;
		this.originalCount = 1;
		new XmlUnmarshaller().unmarshall( this, root );
		// Copied only after unmarshalling, so reset returns to the count the XML gave: count="3"
		// resets to 3, not to the default 1.
		this.originalCount = this.count;
	}

	public EventCode getEventCode() {
		return eventCode;
	}

	public DeviceIdReference getTargetId() {
		return targetId;
	}

	public int getCount() {
		return count;
	}

	public boolean isOptional() {
		return optional;
	}

	/**
	 * Copies the current count as well as the original, so an event already partly counted down
	 * stays that way in the copy.
	 */
	public Event( final Event other ) {
		this.eventCode = other.eventCode;
		this.targetId = other.targetId;
		this.count = other.count;
		this.optional = other.optional;
		this.originalCount = other.originalCount;
	}

	/**
	 * The event once, from the device under test.
	 */
	public Event( final EventCode eventCode ) {
		this.eventCode = eventCode;
		this.targetId = new DeviceIdReference( "deviceUnderTest" );
		this.count = 1;
		this.originalCount = 1;
	}

	public Event( final EventCode eventCode, final OneEventOf oneEventOf ) {
		// Takes the group's target, not deviceUnderTest.
		this.eventCode = eventCode;
		this.targetId = oneEventOf.getTargetId();
		this.count = 1;
		this.originalCount = 1;
	}

	void inheritTarget( final DeviceIdReference target ) {
		// Keeps a target the event names itself; only a null or empty one is replaced.
		if( targetId == null || targetId.getValue().isEmpty() ) {
			targetId = target;
		}
	}

	/**
	 * One more sighting: count is how many are still expected.
	 */
	public void decrement() {
		count--;
	}

	/**
	 * Back to the count the TCD gives.
	 */
	public void reset() {
		count = originalCount;
	}

	@Override
	public String toString() {
		return "Event( " + "eventCode=" + eventCode + ", " + "targetId=" + targetId + ", " + "count=" + count + ", " + "optional=" + optional + " )";
	}
}
