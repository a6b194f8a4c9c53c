/*
 * Parses a while element: the ConditionalActivity constructor handles the shared conditional
 * parts, then the unmarshaller runs again on this instance; the condition comes back through
 * getExpression.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Runs its steps while the expression is true.
 */
@JaxbElement( name = "while", namespaceURI = TestCaseDefinition.NAMESPACE )
public class WhileActivity extends ConditionalActivity {

	@ClassUtil.NewInstanceConstructor
	public WhileActivity( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	@Override
	public String toString() {
		return "WhileActivity( " + "expression=" + getExpression() + " )";
	}
}
