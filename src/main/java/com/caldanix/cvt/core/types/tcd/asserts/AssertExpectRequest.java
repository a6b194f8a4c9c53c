/*
 * Holds an assert-expect-request element: the inherited command, request, ack and response checks
 * plus a referenced action id, a session type, and if-event and if-request strings. The
 * constructor lets AssertCommand and Assert set up the token list, presets its own four optional
 * fields, then makes the only unmarshall call, which fills both the inherited and the local
 * fields.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks a command the EGM sent, its ack and the host's response.
 */
@JaxbElement( name = "assert-expect-request", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertExpectRequest extends AssertCommand {

	@JaxbElementAttributeAnnotation( name = "ref-action-id", required = false, defaultValue = "" )
	private String refActionId;

	@JaxbElementAttributeAnnotation( name = "session-type", required = false, defaultValue = "REQUEST" )
	private G2sSessionType sessionType;

	@JaxbElementAttributeAnnotation( name = "if-event", required = false, defaultValue = "" )
	private String ifEvent;

	@JaxbElementAttributeAnnotation( name = "if-request", required = false, defaultValue = "" )
	private String ifRequest;

	@ClassUtil.NewInstanceConstructor
	public AssertExpectRequest( final Element root ) {
		super( root );
		this.refActionId = "";
		// Matches the annotation default "REQUEST"; the other three presets match their ""
		// defaults, and all are set before unmarshall so that values in the XML win.
		this.sessionType = G2sSessionType.REQUEST;
		this.ifEvent = "";
		this.ifRequest = "";
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getRefActionId() {
		return refActionId;
	}

	public G2sSessionType getSessionType() {
		return sessionType;
	}

	public String getIfEvent() {
		return ifEvent;
	}

	public String getIfRequest() {
		return ifRequest;
	}

	@Override
	public String toString() {
		return "AssertExpectRequest( " + "command=" + getCommand() + ", " + "refActionId=" + refActionId + ", " + "sessionType=" + sessionType + ", " + "ifEvent=" + ifEvent + " )";
	}
}
