/*
 * Holds an assert-request-not-generated element: a required command name and error code, both
 * plain strings, and an optional if-not-request string. The constructor chains to Assert for the
 * token list, presets ifNotRequest to "" as its annotation default does, then unmarshalls once.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Checks that the EGM did not send a command.
 */
@JaxbElement( name = "assert-request-not-generated", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertRequestNotGenerated extends Assert {

	@JaxbElementAttributeAnnotation( name = "command", required = true )
	private String command;

	/**
	 * A String rather than an ErrorCode, so it has no EMPTY fallback and stays null unless the
	 * unmarshaller assigns it.
	 */
	@JaxbElementAttributeAnnotation( name = "error-code", required = true )
	private String errorCode;

	@JaxbElementAttributeAnnotation( name = "if-not-request", required = false, defaultValue = "" )
	private String ifNotRequest;

	@ClassUtil.NewInstanceConstructor
	public AssertRequestNotGenerated( final Element root ) {
		super( root );
		this.ifNotRequest = "";
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getCommand() {
		return command;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getIfNotRequest() {
		return ifNotRequest;
	}

	@Override
	public String toString() {
		return "AssertRequestNotGenerated( " + "command=" + command + ", " + "errorCode=" + errorCode + ", " + "ifNotRequest=" + ifNotRequest + " )";
	}
}
