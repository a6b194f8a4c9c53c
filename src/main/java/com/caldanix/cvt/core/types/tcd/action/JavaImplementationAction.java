/*
 * A marker step with no attributes of its own. Construction only passes the element to Action and
 * runs XmlUnmarshaller over it, and toString prints an empty body.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The step is implemented in Java by the test case class.
 */
@JaxbElement( name = "java-implementation", namespaceURI = TestCaseDefinition.NAMESPACE )
public class JavaImplementationAction extends Action {

	@ClassUtil.NewInstanceConstructor
	public JavaImplementationAction( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	@Override
	public String toString() {
		return "JavaImplementationAction( " + "" + " )";
	}
}
