/*
 * Holds an assert-send-request-from-document element: the inherited command checks plus a
 * request-count expression. After the one unmarshall call, an empty expression is turned into
 * null, so getRequestCount returns either a non-empty expression or null.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.GroovyExpression;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks the requests sent from a document; request-count is an expression giving how many.
 */
@JaxbElement( name = "assert-send-request-from-document", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertSendRequestFromDocument extends AssertCommand {

	@JaxbElementAttributeAnnotation( name = "request-count", required = false, defaultValue = "" )
	private GroovyExpression requestCount;

	@ClassUtil.NewInstanceConstructor
	public AssertSendRequestFromDocument( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
		// With the "" annotation default, a missing attribute can leave an empty expression;
		// mapping it to null means callers need only a null test.
		if( requestCount != null && requestCount.isEmpty() ) {
			requestCount = null;
		}
	}

	public GroovyExpression getRequestCount() {
		return requestCount;
	}

	@Override
	public String toString() {
		return "AssertSendRequestFromDocument( " + "command=" + getCommand() + ", " + "requestCount=" + requestCount + ", " + "request=" + getRequest() + ", " + "ack=" + getAck() + " )";
	}
}
