/*
 * Builds an if activity from its element: the parent constructor runs first, then the unmarshaller
 * fills the inherited expression and step list, which the parent constructor leaves unread.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Runs its steps when the expression is true.
 */
@JaxbElement( name = "if", namespaceURI = TestCaseDefinition.NAMESPACE )
public class IfActivity extends ConditionalActivity {

	@ClassUtil.NewInstanceConstructor
	public IfActivity( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	@Override
	public String toString() {
		return "IfActivity( " + "expression=" + getExpression() + " )";
	}
}
