/*
 * Maps an assert-send-notification element using only the fields inherited from AssertCommand and
 * Assert; the constructor adds nothing but the unmarshall call that fills them, and toString
 * prints the command and its three check objects.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks a notification the step sent and its ack.
 */
@JaxbElement( name = "assert-send-notification", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertSendNotification extends AssertCommand {

	@ClassUtil.NewInstanceConstructor
	public AssertSendNotification( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	@Override
	public String toString() {
		return "AssertSendNotification( " + "command=" + getCommand() + ", " + "request=" + getRequest() + ", " + "ack=" + getAck() + ", " + "response=" + getResponse() + " )";
	}
}
