/*
 * Describes an expect-request step of a test case definition, built from a DOM element. The
 * constructor first sets every optional attribute to the same default its annotation declares,
 * then lets XmlUnmarshaller fill the fields from the element. The getters hand the values to
 * whatever runs the step. Only command has no preset, so it stays null until unmarshalling sets
 * it.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Waits for the EGM to send a command (for example after an event or another request).
 */
@JaxbElement( name = "expect-request", namespaceURI = TestCaseDefinition.NAMESPACE )
public class ExpectRequestAction extends Action {

	@JaxbElementAttributeAnnotation( name = "command", required = true )
	private String command;

	@JaxbElementAttributeAnnotation( name = "device-id", required = false, defaultValue = "deviceUnderTest" )
	private DeviceIdReference deviceId;

	@JaxbElementAttributeAnnotation( name = "session-type", required = false, defaultValue = "REQUEST" )
	private G2sSessionType expectedSessionType;

	@JaxbElementAttributeAnnotation( name = "if-event", required = false, defaultValue = "" )
	private String ifEvent;

	@JaxbElementAttributeAnnotation( name = "if-request", required = false, defaultValue = "" )
	private String ifRequest;

	/**
	 * Held as template text rather than a number; the default is the text 30000, and nothing here
	 * parses it.
	 */
	@JaxbElementAttributeAnnotation( name = "timeout", required = false, defaultValue = "30000" )
	private GroovyTemplate timeOut;

	@ClassUtil.NewInstanceConstructor
	public ExpectRequestAction( final Element root ) {
		super( root );
		// These presets mirror the annotation defaults field by field, so a change to one default
		// has to be made in both places to keep them alike.
		this.deviceId = new DeviceIdReference( "deviceUnderTest" );
		this.expectedSessionType = G2sSessionType.REQUEST;
		this.ifEvent = "";
		this.ifRequest = "";
		this.timeOut = new GroovyTemplate( "30000" );
		// Runs last so that values read from the element overwrite the presets above; moving it
		// earlier would let the presets clobber parsed attributes.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getCommand() {
		return command;
	}

	public DeviceIdReference getDeviceId() {
		return deviceId;
	}

	public G2sSessionType getExpectedSessionType() {
		return expectedSessionType;
	}

	public String getIfEvent() {
		return ifEvent;
	}

	public String getIfRequest() {
		return ifRequest;
	}

	public GroovyTemplate getTimeOut() {
		return timeOut;
	}

	@Override
	public String toString() {
		return "ExpectRequestAction( " + "command=" + command + ", " + "deviceId=" + deviceId + ", " + "expectedSessionType=" + expectedSessionType + ", " + "ifEvent=" + ifEvent + " )";
	}
}
