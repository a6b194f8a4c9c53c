/*
 * Holds an assert-wait-for-response element: a required command name and a session-id template,
 * the same pair of attributes a wait-for-response action carries. Both are required, so the
 * constructor presets nothing and goes straight from the Assert chain to the one unmarshall call.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks the response a wait-for-response action waited for.
 */
@JaxbElement( name = "assert-wait-for-response", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertWaitForResponse extends Assert {

	@JaxbElementAttributeAnnotation( name = "command", required = true )
	private String command;

	/**
	 * Kept as a GroovyTemplate, not a string, so it is not evaluated here.
	 */
	@JaxbElementAttributeAnnotation( name = "session-id", required = true )
	private GroovyTemplate sessionId;

	@ClassUtil.NewInstanceConstructor
	public AssertWaitForResponse( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getCommand() {
		return command;
	}

	public GroovyTemplate getSessionId() {
		return sessionId;
	}

	@Override
	public String toString() {
		return "AssertWaitForResponse( " + "command=" + command + ", " + "sessionId=" + sessionId + " )";
	}
}
