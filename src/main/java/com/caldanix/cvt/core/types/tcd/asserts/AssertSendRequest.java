/*
 * Holds an assert-send-request element: the inherited command checks plus an integer request
 * count. The constructor presets the count to 1, matching the annotation default, before the one
 * unmarshall call fills every field.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks a request the step sent, its ack and its response.
 */
@JaxbElement( name = "assert-send-request", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertSendRequest extends AssertCommand {

	@JaxbElementAttributeAnnotation( name = "request-count", required = false, defaultValue = "1" )
	private int requestCount;

	@ClassUtil.NewInstanceConstructor
	public AssertSendRequest( final Element root ) {
		super( root );
		// Without this line the primitive int would hold 0 before unmarshall, not 1.
		this.requestCount = 1;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public int getRequestCount() {
		return requestCount;
	}

	@Override
	public String toString() {
		return "AssertSendRequest( " + "command=" + getCommand() + ", " + "requestCount=" + requestCount + ", " + "request=" + getRequest() + ", " + "ack=" + getAck() + " )";
	}
}
