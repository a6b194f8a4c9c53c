package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.GroovyExpression;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks the requests sent from a document; request-count is an expression giving how many.
 */
@JaxbElement( name = "assert-send-request-from-document", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertSendRequestFromDocument extends Assert {

	@JaxbElementAttributeAnnotation( name = "command", required = true )
	private String command;

	@JaxbElementAttributeAnnotation( name = "request-count", required = false, defaultValue = "" )
	private GroovyExpression requestCount;

	@JaxbElementObjectAnnotation( name = "request", type = AssertRequest.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private AssertRequest request;

	@JaxbElementObjectAnnotation( name = "ack", type = Dohiggy.class, required = false, ignoreIfEmpty = true, ordinal = 2 )
	private Dohiggy ack;

	@JaxbElementObjectAnnotation( name = "response", type = AssertResponse.class, required = false, ignoreIfEmpty = true, ordinal = 3 )
	private AssertResponse response;

	@ClassUtil.NewInstanceConstructor
	public AssertSendRequestFromDocument( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
		if( requestCount != null && requestCount.isEmpty() ) {
			requestCount = null;
		}
	}

	public String getCommand() {
		return command;
	}

	public GroovyExpression getRequestCount() {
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
		return "AssertSendRequestFromDocument( " + "command=" + command + ", " + "requestCount=" + requestCount + ", " + "request=" + request + ", " + "ack=" + ack + " )";
	}
}
