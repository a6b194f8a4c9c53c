package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks a request the step sent, its ack and its response.
 */
@JaxbElement( name = "assert-send-request", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertSendRequest extends Assert {

	@JaxbElementAttributeAnnotation( name = "command", required = true )
	private String command;

	@JaxbElementAttributeAnnotation( name = "request-count", required = false, defaultValue = "1" )
	private int requestCount;

	@JaxbElementObjectAnnotation( name = "request", type = AssertRequest.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private AssertRequest request;

	@JaxbElementObjectAnnotation( name = "ack", type = Dohiggy.class, required = false, ignoreIfEmpty = true, ordinal = 2 )
	private Dohiggy ack;

	@JaxbElementObjectAnnotation( name = "response", type = AssertResponse.class, required = false, ignoreIfEmpty = true, ordinal = 3 )
	private AssertResponse response;

	@ClassUtil.NewInstanceConstructor
	public AssertSendRequest( final Element root ) {
		super( root );
		this.requestCount = 1;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getCommand() {
		return command;
	}

	public int getRequestCount() {
		return requestCount;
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
		return "AssertSendRequest( " + "command=" + command + ", " + "requestCount=" + requestCount + ", " + "request=" + request + ", " + "ack=" + ack + " )";
	}
}
