/*
 * Describes one wait-for-comms-channel step read from a test case element. The constructor hands
 * the element to CommandAction, presets the timeout, then lets XmlUnmarshaller fill the annotated
 * fields from the element's attributes. The getters expose the required comms state and the
 * timeout template to whatever runs the step.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Waits until the comms channel to a host reaches a state.
 */
@JaxbElement( name = "wait-for-comms-channel", namespaceURI = TestCaseDefinition.NAMESPACE )
public class WaitForCommsChannelAction extends CommandAction {

	@JaxbElementAttributeAnnotation( name = "comms-state", required = true )
	private CommunicationsState commsState;

	@JaxbElementAttributeAnnotation( name = "timeout", required = false, defaultValue = "60000" )
	private GroovyTemplate timeOut;

	@ClassUtil.NewInstanceConstructor
	public WaitForCommsChannelAction( final Element root ) {
		super( root );
		// The preset uses the same "60000" as the annotation's defaultValue and runs before
		// unmarshall, so a timeout attribute in the XML replaces it.
		this.timeOut = new GroovyTemplate( "60000" );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public CommunicationsState getCommsState() {
		return commsState;
	}

	public GroovyTemplate getTimeOut() {
		return timeOut;
	}

	@Override
	public String toString() {
		return "WaitForCommsChannelAction( " + "commsState=" + commsState + ", " + "timeOut=" + timeOut + " )";
	}
}
