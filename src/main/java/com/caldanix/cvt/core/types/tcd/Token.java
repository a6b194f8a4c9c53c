/*
 * Holds one name/value pair, filled either by the annotation-driven XmlUnmarshaller from a token
 * element or directly by same-package code; with no setters, the pair never changes after
 * construction.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A named value that fills a ${name} placeholder in an error text.
 */
@JaxbElement( name = "token", namespaceURI = TestCaseDefinition.NAMESPACE )
public class Token {

	@JaxbElementAttributeAnnotation( name = "name", required = true )
	private String name;

	/**
	 * An absent value attribute gives the empty string, not null.
	 */
	@JaxbElementAttributeAnnotation( name = "value", required = false, defaultValue = "" )
	private String value;

	@ClassUtil.NewInstanceConstructor
	public Token( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Package-private: TokenList.add and the TokenList copy constructor use it to build tokens
	 * without any XML.
	 */
	Token( final String name, final String value ) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return "Token( " + "name=" + name + ", " + "value=" + value + " )";
	}
}
