/*
 * Holds an assert-event-not-generated element with a required event code and a required error
 * code. Unlike the other asserts, errorCode here is a plain String rather than an ErrorCode, so no
 * EMPTY fallback applies. Neither field is preset; both are filled by the single unmarshall call
 * that follows the Assert chain.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks that the EGM did not report an event.
 */
@JaxbElement( name = "assert-event-not-generated", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertEventNotGenerated extends Assert {

	@JaxbElementAttributeAnnotation( name = "event-code", required = true )
	private EventCode eventCode;

	@JaxbElementAttributeAnnotation( name = "error-code", required = true )
	private String errorCode;

	@ClassUtil.NewInstanceConstructor
	public AssertEventNotGenerated( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public EventCode getEventCode() {
		return eventCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "AssertEventNotGenerated( " + "eventCode=" + eventCode + ", " + "errorCode=" + errorCode + " )";
	}
}
