/*
 * Reads a groovy-script element into its wrap flag, an optional error code and the script text.
 * Defaults are set before unmarshalling, so absent parts leave the script wrapped, codeless and
 * empty. A shared EMPTY instance, built by the private constructor with the same defaults, stands
 * for no script.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A Groovy script from a TCD. Wrapped scripts run inside a main() so that a bare return gives the result.
 */
@JaxbElement( name = "groovy-script", namespaceURI = TestCaseDefinition.NAMESPACE )
public class GroovyScript {

	@JaxbElementAttributeAnnotation( name = "wrap", required = false, defaultValue = "true" )
	private boolean wrap;

	@JaxbElementAttributeAnnotation( name = "error-code", required = false, defaultValue = "" )
	private ErrorCode errorCode;

	@JaxbElementStringAnnotation( name = "script", required = false, defaultValue = "", ignoreIfEmpty = true, trim = false, ordinal = 1 )
	private String groovyScript;

	@ClassUtil.NewInstanceConstructor
	public GroovyScript( final Element root ) {
		this.wrap = true;
		this.errorCode = ErrorCode.EMPTY;
		this.groovyScript = "";
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public boolean isWrap() {
		return wrap;
	}

	public ErrorCode getErrorCode() {
		// Replaces null with ErrorCode.EMPTY so callers can test isEmpty without a null check.
		return errorCode == null ? ErrorCode.EMPTY : errorCode;
	}

	public String getGroovyScript() {
		return groovyScript;
	}

	public static final GroovyScript EMPTY = new GroovyScript();

	private GroovyScript() {
		this.wrap = true;
		this.errorCode = ErrorCode.EMPTY;
		this.groovyScript = "";
	}

	public boolean isEmpty() {
		// Whitespace-only script text counts as empty, so a script of only spaces and newlines is
		// treated like EMPTY.
		return groovyScript == null || groovyScript.trim().isEmpty();
	}

	@Override
	public String toString() {
		return "GroovyScript( " + "wrap=" + wrap + ", " + "errorCode=" + errorCode + ", " + "groovyScript=" + groovyScript + " )";
	}
}
