/*
 * Reads the required var attribute of an insert-document element, which names the binding variable
 * that holds the document.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Names the binding variable holding the document whose class elements are sent.
 */
@JaxbElement( name = "insert-document", namespaceURI = TestCaseDefinition.NAMESPACE )
public class InsertDocument {

	@JaxbElementAttributeAnnotation( name = "var", required = true )
	private GroovyVariableName var;

	@ClassUtil.NewInstanceConstructor
	public InsertDocument( final Element root ) {
		// No default is set before this call, so var gets a value only from what the unmarshaller
		// reads.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public GroovyVariableName getVar() {
		return var;
	}

	@Override
	public String toString() {
		return "InsertDocument( " + "var=" + var + " )";
	}
}
