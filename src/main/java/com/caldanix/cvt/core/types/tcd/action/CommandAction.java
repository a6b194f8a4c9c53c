/*
 * Base of actions that send a G2S command: it adds the target device reference, host type and
 * three delivery templates to Action. Its constructor only sets defaults that match the attribute
 * defaults; the concrete subclass's unmarshall call reads the element afterwards.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * An action that sends a G2S command. Timeouts are templates that default to the configurable send values.
 */
@JaxbElement( name = "command-action", namespaceURI = TestCaseDefinition.NAMESPACE )
public abstract class CommandAction extends Action {

	/**
	 * Defaults to the reference deviceUnderTest, matching the value set in the constructor.
	 */
	@JaxbElementAttributeAnnotation( name = "target-id", required = false, defaultValue = "deviceUnderTest" )
	private DeviceIdReference targetId;

	/**
	 * OWNER when left out, matching the constructor's default.
	 */
	@JaxbElementAttributeAnnotation( name = "host", required = false, defaultValue = "OWNER" )
	private HostType host;

	@JaxbElementAttributeAnnotation( name = "timeout", required = false, defaultValue = "${sendTimeOut}" )
	private GroovyTemplate timeout;

	@JaxbElementAttributeAnnotation( name = "time-to-live", required = false, defaultValue = "${sendTimeToLive}" )
	private GroovyTemplate timeToLive;

	@JaxbElementAttributeAnnotation( name = "max-delivery-attempts", required = false, defaultValue = "${sendMaxDeliveryAttempts}" )
	private GroovyTemplate maxDeliveryAttempts;

	@ClassUtil.NewInstanceConstructor
	protected CommandAction( final Element root ) {
		super( root );
		this.targetId = new DeviceIdReference( "deviceUnderTest" );
		this.host = HostType.OWNER;
		// These assign the shared static templates, so every action without the attribute holds
		// the same instance; the statics are initialised when the class loads, before any
		// constructor can run, so they are never null here.
		this.timeout = VARIABLE_SEND_TIME_OUT;
		this.timeToLive = VARIABLE_SEND_TIME_TO_LIVE;
		this.maxDeliveryAttempts = VARIABLE_SEND_MAX_DELIVERY_ATTEMPTS;
	}

	public DeviceIdReference getTargetId() {
		return targetId;
	}

	public HostType getHost() {
		return host;
	}

	public GroovyTemplate getTimeout() {
		return timeout;
	}

	public GroovyTemplate getTimeToLive() {
		return timeToLive;
	}

	public GroovyTemplate getMaxDeliveryAttempts() {
		return maxDeliveryAttempts;
	}

	/**
	 * Each constant's text equals the matching annotation default, so an attribute left out and a
	 * freshly built action end up with the same template text.
	 */
	public static final GroovyTemplate VARIABLE_SEND_TIME_OUT = new GroovyTemplate( "${sendTimeOut}" );

	public static final GroovyTemplate VARIABLE_SEND_TIME_TO_LIVE = new GroovyTemplate( "${sendTimeToLive}" );

	public static final GroovyTemplate VARIABLE_SEND_MAX_DELIVERY_ATTEMPTS = new GroovyTemplate( "${sendMaxDeliveryAttempts}" );

	@Override
	public String toString() {
		return "CommandAction( " + "targetId=" + targetId + ", " + "host=" + host + ", " + "timeout=" + timeout + ", " + "timeToLive=" + timeToLive + " )";
	}
}
