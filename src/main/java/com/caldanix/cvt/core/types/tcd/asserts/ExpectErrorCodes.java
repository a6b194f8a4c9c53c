/*
 * Holds an expect-error-codes element. The Element constructor sets the error code to
 * ErrorCode.EMPTY, then XmlUnmarshaller collects the text of each expect-error-code child as a
 * plain String. Callers get the codes as the live list or as an array copy, and getErrorCode never
 * returns null.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * G2S error codes the answer may carry, and the error code reported otherwise.
 */
@JaxbElement( name = "expect-error-codes", namespaceURI = TestCaseDefinition.NAMESPACE )
public class ExpectErrorCodes {

	@JaxbElementAttributeAnnotation( name = "error-code", required = false, defaultValue = "" )
	private ErrorCode errorCode;

	/**
	 * Kept as raw strings with no parsing into ErrorCode.
	 */
	@JaxbSimpleListAnnotation( name = "expect-error-code", valueType = String.class, ordinal = 1 )
	private final List<String> expectErrorCodes = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public ExpectErrorCodes( final Element root ) {
		this.errorCode = ErrorCode.EMPTY;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public ErrorCode getErrorCode() {
		return errorCode == null ? ErrorCode.EMPTY : errorCode;
	}

	public List<String> getExpectErrorCodes() {
		return expectErrorCodes;
	}

	ExpectErrorCodes() {
		this.errorCode = ErrorCode.EMPTY;
	}

	/**
	 * Builds a new array on each call, sized by toArray from the zero-length template; an empty
	 * list gives an empty array, not null.
	 */
	public String[] getExpectErrorCodesAsStringArray() {
		return expectErrorCodes.toArray( new String[0] );
	}

	@Override
	public String toString() {
		return "ExpectErrorCodes( " + "errorCode=" + errorCode + " )";
	}
}
