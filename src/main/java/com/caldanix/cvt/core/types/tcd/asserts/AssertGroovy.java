/*
 * Holds an assert-groovy element with one optional groovy-script child; the constructor presets
 * GroovyScript.EMPTY and then unmarshalls, so a script in the XML replaces the preset.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks by a script.
 */
@JaxbElement( name = "assert-groovy", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertGroovy extends Assert {

	@JaxbElementObjectAnnotation( name = "groovy-script", type = GroovyScript.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private GroovyScript groovyScript;

	@ClassUtil.NewInstanceConstructor
	public AssertGroovy( final Element root ) {
		super( root );
		this.groovyScript = GroovyScript.EMPTY;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/**
	 * Unlike the getters in AssertDut, this has no null fallback and relies on the EMPTY preset.
	 */
	public GroovyScript getGroovyScript() {
		return groovyScript;
	}

	@Override
	public String toString() {
		return "AssertGroovy( " + "groovyScript=" + groovyScript + " )";
	}
}
