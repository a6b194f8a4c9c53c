/*
 * Holds a set-option-change step built on CommandAction. It names the optionConfig device to send
 * through, the device whose option changes, a required configuration id, the binding variable
 * holding the new value, and a start and end time. The constructor sets every optional attribute
 * to its annotation default before XmlUnmarshaller reads the element.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Changes an option through optionConfig: the value comes from a binding variable.
 */
@JaxbElement( name = "set-option-change", namespaceURI = TestCaseDefinition.NAMESPACE )
public class SetOptionChangeAction extends CommandAction {

	@JaxbElementAttributeAnnotation( name = "option-config-device-id", required = false, defaultValue = "optionConfig" )
	private DeviceIdReference optionConfigDeviceId;

	@JaxbElementAttributeAnnotation( name = "target-device-id", required = false, defaultValue = "deviceUnderTest" )
	private DeviceIdReference targetDeviceId;

	@JaxbElementAttributeAnnotation( name = "configuration-id", required = true )
	private long configurationId;

	/**
	 * Names a variable rather than holding the value itself; required, so it is null until
	 * unmarshalling sets it.
	 */
	@JaxbElementAttributeAnnotation( name = "binding", required = true )
	private GroovyVariableName binding;

	/**
	 * Kept as raw text, such as the default +0 minute, and not parsed in this class.
	 */
	@JaxbElementAttributeAnnotation( name = "start-date-time", required = false, defaultValue = "+0 minute" )
	private String startDateTime;

	/**
	 * Paired with startDateTime; its default text is +10 minutes.
	 */
	@JaxbElementAttributeAnnotation( name = "end-date-time", required = false, defaultValue = "+10 minutes" )
	private String endDateTime;

	@ClassUtil.NewInstanceConstructor
	public SetOptionChangeAction( final Element root ) {
		super( root );
		this.optionConfigDeviceId = new DeviceIdReference( "optionConfig" );
		this.targetDeviceId = new DeviceIdReference( "deviceUnderTest" );
		this.startDateTime = "+0 minute";
		this.endDateTime = "+10 minutes";
		// Runs after the presets, so parsed attributes take their place.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public DeviceIdReference getOptionConfigDeviceId() {
		return optionConfigDeviceId;
	}

	public DeviceIdReference getTargetDeviceId() {
		return targetDeviceId;
	}

	public long getConfigurationId() {
		return configurationId;
	}

	public GroovyVariableName getBinding() {
		return binding;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	@Override
	public String toString() {
		return "SetOptionChangeAction( " + "optionConfigDeviceId=" + optionConfigDeviceId + ", " + "targetDeviceId=" + targetDeviceId + ", " + "configurationId=" + configurationId + ", " + "binding=" + binding + " )";
	}
}
