/*
 * Maps an assert-set-event-sub element that has no fields of its own; the unmarshall call fills
 * only the inherited token list, and toString prints an empty body.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks a set-event-sub action.
 */
@JaxbElement( name = "assert-set-event-sub", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertSetEventSub extends Assert {

	@ClassUtil.NewInstanceConstructor
	public AssertSetEventSub( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	@Override
	public String toString() {
		return "AssertSetEventSub( " + "" + " )";
	}
}
