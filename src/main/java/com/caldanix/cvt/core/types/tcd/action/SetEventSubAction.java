/*
 * Holds a set-event-sub step built on CommandAction: a list of event-sub children. Each child is
 * read into an EventSub naming a device class, a device id template, an event code and flags for
 * what extra data the event should carry. The outer constructor passes the element to
 * CommandAction and runs XmlUnmarshaller, which fills the list. getEventSubs returns the live list
 * itself.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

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
 * Sends eventHandler.setEventSub for the listed subscriptions.
 */
@JaxbElement( name = "set-event-sub", namespaceURI = TestCaseDefinition.NAMESPACE )
public class SetEventSubAction extends CommandAction {

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "event-sub", type = SetEventSubAction.EventSub.class ) }, ordinal = 1 )
	private final List<SetEventSubAction.EventSub> eventSubs = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public SetEventSubAction( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public List<SetEventSubAction.EventSub> getEventSubs() {
		return eventSubs;
	}

	@JaxbElement( name = "event-sub", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static class EventSub {

		@JaxbElementAttributeAnnotation( name = "device-class", required = true )
		private DeviceClass deviceClass;

		/**
		 * Kept as unresolved template text; the default refers to deviceUnderTest.deviceId instead
		 * of holding a fixed id.
		 */
		@JaxbElementAttributeAnnotation( name = "device-id", required = false, defaultValue = "${deviceUnderTest.deviceId}" )
		private GroovyTemplate deviceId;

		@JaxbElementAttributeAnnotation( name = "event-code", required = true )
		private String eventCode;

		/**
		 * This and the four send flags below all default to false, so a bare event-sub element
		 * sets none of them.
		 */
		@JaxbElementAttributeAnnotation( name = "event-persist", required = false, defaultValue = "false" )
		private boolean eventPersist;

		@JaxbElementAttributeAnnotation( name = "send-class-meters", required = false, defaultValue = "false" )
		private boolean sendClassMeters;

		@JaxbElementAttributeAnnotation( name = "send-device-meters", required = false, defaultValue = "false" )
		private boolean sendDeviceMeters;

		@JaxbElementAttributeAnnotation( name = "send-device-status", required = false, defaultValue = "false" )
		private boolean sendDeviceStatus;

		@JaxbElementAttributeAnnotation( name = "send-transaction", required = false, defaultValue = "false" )
		private boolean sendTransaction;

		@JaxbElementAttributeAnnotation( name = "send-updatable-meters", required = false, defaultValue = "false" )
		private boolean sendUpdatableMeters;

		@ClassUtil.NewInstanceConstructor
		public EventSub( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public DeviceClass getDeviceClass() {
			return deviceClass;
		}

		public GroovyTemplate getDeviceId() {
			return deviceId;
		}

		public String getEventCode() {
			return eventCode;
		}

		public boolean isEventPersist() {
			return eventPersist;
		}

		public boolean isSendClassMeters() {
			return sendClassMeters;
		}

		public boolean isSendDeviceMeters() {
			return sendDeviceMeters;
		}

		public boolean isSendDeviceStatus() {
			return sendDeviceStatus;
		}

		public boolean isSendTransaction() {
			return sendTransaction;
		}

		public boolean isSendUpdatableMeters() {
			return sendUpdatableMeters;
		}

		@Override
		public String toString() {
			// Prints the class, the device id template and the event code only; the boolean flags
			// are left out.
			return "EventSub( " + deviceClass + "/" + deviceId + " " + eventCode + " )";
		}
	}

	@Override
	public String toString() {
		return "SetEventSubAction( " + "" + " )";
	}
}
