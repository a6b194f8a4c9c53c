/*
 * Maps an assert-instruction element that has no fields of its own; unmarshall reads only the
 * inherited token list, and toString prints an empty body.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A note for the person running the test; nothing is checked.
 */
@JaxbElement( name = "assert-instruction", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertInstruction extends Assert {

	@ClassUtil.NewInstanceConstructor
	public AssertInstruction( final Element root ) {
		super( root );
		// Still called so that a token-list child reaches the inherited field.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	@Override
	public String toString() {
		return "AssertInstruction( " + "" + " )";
	}
}
