/*
 * Holds a groovy step read from a DOM element: an optional error code and an optional script. Both
 * are set to empty values before XmlUnmarshaller reads the element, so neither starts out null.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Runs a script; a failure reports the error code.
 */
@JaxbElement( name = "groovy", namespaceURI = TestCaseDefinition.NAMESPACE )
public class GroovyAction extends Action {

	@JaxbElementAttributeAnnotation( name = "error-code", required = false, defaultValue = "" )
	private String errorCode;

	@JaxbElementObjectAnnotation( name = "groovy-script", type = GroovyScript.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private GroovyScript groovyScript;

	@ClassUtil.NewInstanceConstructor
	public GroovyAction( final Element root ) {
		super( root );
		this.errorCode = "";
		// Set to the shared EMPTY instance rather than null, so getGroovyScript returns EMPTY when
		// the element has no script and unmarshalling leaves the field alone.
		this.groovyScript = GroovyScript.EMPTY;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getErrorCode() {
		return errorCode;
	}

	public GroovyScript getGroovyScript() {
		return groovyScript;
	}

	@Override
	public String toString() {
		return "GroovyAction( " + "errorCode=" + errorCode + ", " + "groovyScript=" + groovyScript + " )";
	}
}
