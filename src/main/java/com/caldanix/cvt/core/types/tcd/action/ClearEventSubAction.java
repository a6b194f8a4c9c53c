/*
 * Reads a clear-event-sub element into a CommandAction plus a list of event subscriptions, each
 * naming a device class, an optional device-id template and an event code. The superclass
 * constructor runs first to set the command defaults, then the unmarshaller fills this level's
 * list.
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
 * Sends eventHandler.clearEventSub for the listed subscriptions.
 */
@JaxbElement( name = "clear-event-sub", namespaceURI = TestCaseDefinition.NAMESPACE )
public class ClearEventSubAction extends CommandAction {

	/**
	 * Each event-sub child becomes one EventSub; the list starts empty and stays so when no such
	 * children are present.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "event-sub", type = ClearEventSubAction.EventSub.class ) }, ordinal = 1 )
	private final List<ClearEventSubAction.EventSub> eventSubs = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public ClearEventSubAction( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public List<ClearEventSubAction.EventSub> getEventSubs() {
		return eventSubs;
	}

	@JaxbElement( name = "event-sub", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static class EventSub {

		@JaxbElementAttributeAnnotation( name = "device-class", required = true )
		private DeviceClass deviceClass;

		/**
		 * When left out, the device id is the template ${deviceUnderTest.deviceId}, so the
		 * subscription names the device under test.
		 */
		@JaxbElementAttributeAnnotation( name = "device-id", required = false, defaultValue = "${deviceUnderTest.deviceId}" )
		private GroovyTemplate deviceId;

		/**
		 * Required and kept as plain text, not a template.
		 */
		@JaxbElementAttributeAnnotation( name = "event-code", required = true )
		private String eventCode;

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

		@Override
		public String toString() {
			// The format is class/id followed by the code, separated by a space.
			return "EventSub( " + deviceClass + "/" + deviceId + " " + eventCode + " )";
		}
	}

	@Override
	public String toString() {
		return "ClearEventSubAction( " + "" + " )";
	}
}
