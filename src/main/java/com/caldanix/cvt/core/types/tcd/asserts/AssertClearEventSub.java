/*
 * Maps an assert-clear-event-sub element that has no attributes of its own; the unmarshall call
 * reads only the inherited token list, and toString prints an empty body.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks a clear-event-sub action.
 */
@JaxbElement( name = "assert-clear-event-sub", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertClearEventSub extends Assert {

	@ClassUtil.NewInstanceConstructor
	public AssertClearEventSub( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	@Override
	public String toString() {
		return "AssertClearEventSub( " + "" + " )";
	}
}
