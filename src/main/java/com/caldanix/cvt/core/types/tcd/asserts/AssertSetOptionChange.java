/*
 * Holds an assert-set-option-change element with one required configuration id, built the same way
 * as AssertSetForcedEventSub: a chain to Assert, then one unmarshall call.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks a set-option-change action.
 */
@JaxbElement( name = "assert-set-option-change", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertSetOptionChange extends Assert {

	/**
	 * As a primitive long it holds 0 until the unmarshaller assigns the attribute; there is no
	 * preset because the attribute is required.
	 */
	@JaxbElementAttributeAnnotation( name = "configuration-id", required = true )
	private long configurationId;

	@ClassUtil.NewInstanceConstructor
	public AssertSetOptionChange( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public long getConfigurationId() {
		return configurationId;
	}

	@Override
	public String toString() {
		return "AssertSetOptionChange( " + "configurationId=" + configurationId + " )";
	}
}
