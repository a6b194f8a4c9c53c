/*
 * Pairs an option path with the value it must hold and an optional label, all read from one
 * required-configuration element. The value text is kept exactly as written, so interpreting forms
 * such as ">= 7" is left to whoever reads it.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * An option (a Groovy path such as command.optionList...) that must hold a value, e.g. "7" or ">= 7".
 */
@JaxbElement( name = "required-configuration", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class RequiredConfiguration {

	@JaxbElementAttributeAnnotation( name = "label", required = false, defaultValue = "" )
	private String label;

	@JaxbElementAttributeAnnotation( name = "option", required = true )
	private String option;

	@JaxbElementAttributeAnnotation( name = "value", required = true )
	private String value;

	@ClassUtil.NewInstanceConstructor
	RequiredConfiguration( final Element root ) {
		// Set before unmarshalling so that a missing label attribute leaves "" rather than null.
		this.label = "";
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getLabel() {
		return label;
	}

	public String getOption() {
		return option;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "RequiredConfiguration( option=" + option + ", value=" + value + ", label=" + label + " )";
	}
}
