/*
 * Reads the value children of a unit-test-data element into a list of Token name/value pairs;
 * Action holds one, and Actions can drop them all in one pass.
 */
package com.caldanix.cvt.core.types.tcd;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Values that stand in for the EGM's answers when a TCD runs against the demo or unit-test engine.
 */
@JaxbElement( name = "unit-test-data", namespaceURI = TestCaseDefinition.NAMESPACE )
public class UnitTestData {

	/**
	 * Each value element is parsed with the Token class, so every entry needs a name attribute and
	 * may omit its value.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "value", type = Token.class ) }, ordinal = 0 )
	private final List<Token> values = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public UnitTestData( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public List<Token> getValues() {
		return values;
	}

	public UnitTestData() {
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	@Override
	public String toString() {
		return "UnitTestData( " + "" + " )";
	}
}
