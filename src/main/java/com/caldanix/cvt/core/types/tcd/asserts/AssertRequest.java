/*
 * Holds the request element of a command assert: a binding variable name, preset to "result", and
 * a list of groovy scripts. It extends only Object, so the constructor presets the binding and
 * then makes the one unmarshall call. The list getter returns the list object itself, so changes a
 * caller makes to it show up in this object.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The checks on the request of a command assert: scripts run with the request bound to the binding name.
 */
@JaxbElement( name = "request", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertRequest {

	@JaxbElementAttributeAnnotation( name = "binding", required = false, defaultValue = "result" )
	private GroovyVariableName binding;

	/**
	 * Final and created at declaration, which runs before the constructor body, so the list is
	 * present for unmarshall and non-null afterward.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "groovy-script", type = GroovyScript.class ) }, ordinal = 5 )
	private final List<GroovyScript> groovyScripts = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public AssertRequest( final Element root ) {
		this.binding = new GroovyVariableName( "result" );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public GroovyVariableName getBinding() {
		return binding;
	}

	public List<GroovyScript> getGroovyScripts() {
		return groovyScripts;
	}

	@Override
	public String toString() {
		return "AssertRequest( " + "binding=" + binding + " )";
	}
}
