/*
 * Holds one assertion read from an XML element: a required error code attribute and optional text,
 * which the unmarshaller fills in from the field annotations.
 */
package com.caldanix.cvt.core.types.tcd;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A check a step makes, named by the error code it reports when it fails.
 */
@JaxbElement( name = "assertion", namespaceURI = TestCaseDefinition.NAMESPACE )
public class Assertion {

	@JaxbElementAttributeAnnotation( name = "error-code", required = true )
	private ErrorCode errorCode;

	@JaxbElementStringAnnotation( name = "text", required = false, defaultValue = "", ignoreIfEmpty = true, trim = false, ordinal = 1 )
	private String text;

	@ClassUtil.NewInstanceConstructor
	public Assertion( final Element root ) {
		// Text starts empty, so an absent or empty text element (the annotation ignores empty
		// ones) still leaves a non-null string.
		this.text = "";
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public ErrorCode getErrorCode() {
		// Falls back to the shared EMPTY code, so callers never see null when no error code was
		// read.
		return errorCode == null ? ErrorCode.EMPTY : errorCode;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "Assertion( " + "errorCode=" + errorCode + ", " + "text=" + text + " )";
	}
}
