/*
 * Describes one wait-for-response step. The constructor passes the element to Action, presets the
 * timeout, then has XmlUnmarshaller read the command, request, session-id and timeout attributes
 * into the fields. The session id and timeout are kept as GroovyTemplate values and are not
 * evaluated here.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Waits for the EGM's response to a request sent earlier.
 */
@JaxbElement( name = "wait-for-response", namespaceURI = TestCaseDefinition.NAMESPACE )
public class WaitForResponseAction extends Action {

	/**
	 * The command and request are plain strings taken as written, with no template step.
	 */
	@JaxbElementAttributeAnnotation( name = "command", required = true )
	private String command;

	@JaxbElementAttributeAnnotation( name = "request", required = true )
	private String request;

	@JaxbElementAttributeAnnotation( name = "session-id", required = true )
	private GroovyTemplate sessionId;

	@JaxbElementAttributeAnnotation( name = "timeout", required = false, defaultValue = "30000" )
	private GroovyTemplate timeout;

	@ClassUtil.NewInstanceConstructor
	public WaitForResponseAction( final Element root ) {
		super( root );
		// Set before unmarshall so that a timeout in the XML overrides it; "30000" matches the
		// annotation default.
		this.timeout = new GroovyTemplate( "30000" );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getCommand() {
		return command;
	}

	public String getRequest() {
		return request;
	}

	public GroovyTemplate getSessionId() {
		return sessionId;
	}

	public GroovyTemplate getTimeout() {
		return timeout;
	}

	@Override
	public String toString() {
		return "WaitForResponseAction( " + "command=" + command + ", " + "request=" + request + ", " + "sessionId=" + sessionId + ", " + "timeout=" + timeout + " )";
	}
}
