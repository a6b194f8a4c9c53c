/*
 * Gathers the required-configuration children of one element into a list of RequiredConfiguration
 * objects, and reports whether there are any.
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

@JaxbElement( name = "required-configurations", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class RequiredConfigurations {

	/**
	 * Each required-configuration child is unmarshalled into a RequiredConfiguration and added
	 * here. The list is created with the object, so it is never null and stays empty when there
	 * are no children.
	 */
	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "required-configuration", type = RequiredConfiguration.class ) )
	private final List<RequiredConfiguration> requiredConfigurations = new ArrayList<>();

	/**
	 * Builds the empty default that Requirements holds when the test case has no
	 * required-configurations element.
	 */
	RequiredConfigurations() {
	}

	@ClassUtil.NewInstanceConstructor
	RequiredConfigurations( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/**
	 * Returns the live list rather than a copy, so changes made by a caller alter this object.
	 */
	public List<RequiredConfiguration> getRequiredConfigurations() {
		return requiredConfigurations;
	}

	public boolean isEmpty() {
		return requiredConfigurations.isEmpty();
	}

	@Override
	public String toString() {
		return "RequiredConfigurations( " + requiredConfigurations.size() + " )";
	}
}
