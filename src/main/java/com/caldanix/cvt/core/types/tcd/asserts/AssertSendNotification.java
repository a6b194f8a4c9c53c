package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks a notification the step sent and its ack.
 */
@JaxbElement( name = "assert-send-notification", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertSendNotification extends Assert {

	@JaxbElementAttributeAnnotation( name = "command", required = true )
	private String command;

	@JaxbElementObjectAnnotation( name = "request", type = AssertRequest.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private AssertRequest request;

	@JaxbElementObjectAnnotation( name = "ack", type = Dohiggy.class, required = false, ignoreIfEmpty = true, ordinal = 2 )
	private Dohiggy ack;

	@JaxbElementObjectAnnotation( name = "response", type = AssertResponse.class, required = false, ignoreIfEmpty = true, ordinal = 3 )
	private AssertResponse response;

	@ClassUtil.NewInstanceConstructor
	public AssertSendNotification( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getCommand() {
		return command;
	}

	public AssertRequest getRequest() {
		return request;
	}

	public Dohiggy getAck() {
		return ack;
	}

	public AssertResponse getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return "AssertSendNotification( " + "command=" + command + ", " + "request=" + request + ", " + "ack=" + ack + ", " + "response=" + response + " )";
	}
}
