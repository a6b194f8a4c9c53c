/*
 * Reads the groovy-script children of a preamble element into a list of GroovyScript objects. The
 * package-private no-argument constructor gives an empty preamble.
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
 * Scripts a step runs before its actions.
 */
@JaxbElement( name = "preamble", namespaceURI = TestCaseDefinition.NAMESPACE )
public class Preamble {

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "groovy-script", type = GroovyScript.class ) }, ordinal = 0 )
	private final List<GroovyScript> groovyScripts = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public Preamble( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public List<GroovyScript> getGroovyScripts() {
		return groovyScripts;
	}

	Preamble() {
	}

	public boolean isEmpty() {
		// Counts scripts, not their text, so a preamble holding only an empty script is still not
		// empty.
		return groovyScripts.isEmpty();
	}

	@Override
	public String toString() {
		return "Preamble( " + "" + " )";
	}
}
