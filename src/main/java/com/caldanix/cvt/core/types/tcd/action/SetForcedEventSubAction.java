/*
 * Holds a set-forced-event-sub step built on CommandAction: a required configuration id, the
 * device ids of the optionConfig and eventHandler devices to use, and a list of forced-event-sub
 * children. The two device ids are set to references named optionConfig and eventHandler before
 * XmlUnmarshaller reads the element, and the list is filled from the children. A ForcedEventSub
 * can also be copied with a concrete DeviceId, which keeps the class and event code but swaps the
 * device id template.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.gsa.g2s.core.types.DeviceId;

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
 * Sets forced event subscriptions through optionConfig.
 */
@JaxbElement( name = "set-forced-event-sub", namespaceURI = TestCaseDefinition.NAMESPACE )
public class SetForcedEventSubAction extends CommandAction {

	@JaxbElementAttributeAnnotation( name = "option-config-device-id", required = false, defaultValue = "optionConfig" )
	private DeviceIdReference optionConfigDeviceId;

	@JaxbElementAttributeAnnotation( name = "event-handler-device-id", required = false, defaultValue = "eventHandler" )
	private DeviceIdReference eventHandlerDeviceId;

	/**
	 * Required and primitive, so it is 0 until unmarshalling sets it.
	 */
	@JaxbElementAttributeAnnotation( name = "configuration-id", required = true )
	private long configurationId;

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "forced-event-sub", type = SetForcedEventSubAction.ForcedEventSub.class ) }, ordinal = 1 )
	private final List<SetForcedEventSubAction.ForcedEventSub> eventSubs = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public SetForcedEventSubAction( final Element root ) {
		super( root );
		this.optionConfigDeviceId = new DeviceIdReference( "optionConfig" );
		this.eventHandlerDeviceId = new DeviceIdReference( "eventHandler" );
		// Runs after both device id presets, so parsed attributes replace them rather than the
		// reverse.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public DeviceIdReference getOptionConfigDeviceId() {
		return optionConfigDeviceId;
	}

	public DeviceIdReference getEventHandlerDeviceId() {
		return eventHandlerDeviceId;
	}

	public long getConfigurationId() {
		return configurationId;
	}

	public List<SetForcedEventSubAction.ForcedEventSub> getEventSubs() {
		return eventSubs;
	}

	/**
	 * A forced subscription: an event of a device that the EGM must always report.
	 */
	@JaxbElement( name = "forced-event-sub", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static class ForcedEventSub {

		@JaxbElementAttributeAnnotation( name = "device-class", required = true )
		private String deviceClass;

		@JaxbElementAttributeAnnotation( name = "device-id", required = false, defaultValue = "${deviceUnderTest.deviceId}" )
		private GroovyTemplate deviceId;

		@JaxbElementAttributeAnnotation( name = "event-code", required = true )
		private String eventCode;

		@ClassUtil.NewInstanceConstructor
		public ForcedEventSub( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		/**
		 * The same subscription for the given device.
		 */
		public ForcedEventSub( final ForcedEventSub other, final DeviceId deviceId ) {
			// Copies the class and event code from other; other's own deviceId template is not
			// used.
			this.deviceClass = other.deviceClass;
			// The template text is deviceId.toString(); a null deviceId, or a null other above,
			// throws NullPointerException.
			this.deviceId = new GroovyTemplate( deviceId.toString() );
			this.eventCode = other.eventCode;
		}

		public String getDeviceClass() {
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
			return "ForcedEventSub( " + deviceClass + "/" + deviceId + " " + eventCode + " )";
		}
	}

	@Override
	public String toString() {
		// Leaves the subscription list out of the text.
		return "SetForcedEventSubAction( " + "optionConfigDeviceId=" + optionConfigDeviceId + ", " + "eventHandlerDeviceId=" + eventHandlerDeviceId + ", " + "configurationId=" + configurationId + " )";
	}
}
