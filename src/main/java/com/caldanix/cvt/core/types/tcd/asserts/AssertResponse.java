/*
 * Extends the ack checks with a none-expected flag and an error code. Its constructor first runs
 * AssertAck's, which presets the ack fields but skips reading because the class is not exactly
 * AssertAck, then presets errorCode and makes the one unmarshall call that fills both levels.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The checks on a response: like an ack, plus whether no response is expected and the error code when it is wrong.
 */
@JaxbElement( name = "response", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertResponse extends AssertAck {

	/**
	 * A primitive boolean, so it is already false before unmarshall, equal to the "false" default.
	 */
	@JaxbElementAttributeAnnotation( name = "none-expected", required = false, defaultValue = "false" )
	private boolean noneExpected;

	@JaxbElementAttributeAnnotation( name = "error-code", required = false, defaultValue = "" )
	private ErrorCode errorCode;

	@ClassUtil.NewInstanceConstructor
	public AssertResponse( final Element root ) {
		super( root );
		this.errorCode = ErrorCode.EMPTY;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public boolean isNoneExpected() {
		return noneExpected;
	}

	public ErrorCode getErrorCode() {
		return errorCode == null ? ErrorCode.EMPTY : errorCode;
	}

	@Override
	public String toString() {
		return "AssertResponse( " + "noneExpected=" + noneExpected + ", " + "errorCode=" + errorCode + " )";
	}
}
