/*
 * Holds an assert-dut element: the required ref, an optional ref-action-id and three optional
 * error codes tied to the true, false and cancel selections. The constructor presets the optional
 * fields to empty values, then unmarshalls the element. The error-code getters turn a null field
 * into ErrorCode.EMPTY, so callers test for an empty code rather than for null.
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
 * Checks the answer the person gave to a DUT action.
 */
@JaxbElement( name = "assert-dut", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertDut extends Assert {

	@JaxbElementAttributeAnnotation( name = "ref", required = true )
	private String ref;

	@JaxbElementAttributeAnnotation( name = "ref-action-id", required = false, defaultValue = "" )
	private String refActionId;

	@JaxbElementAttributeAnnotation( name = "true-selected", required = false, defaultValue = "" )
	private ErrorCode trueSelected;

	@JaxbElementAttributeAnnotation( name = "false-selected", required = false, defaultValue = "" )
	private ErrorCode falseSelected;

	@JaxbElementAttributeAnnotation( name = "cancel-selected", required = false, defaultValue = "" )
	private ErrorCode cancelSelected;

	@ClassUtil.NewInstanceConstructor
	public AssertDut( final Element root ) {
		super( root );
		// These presets equal the annotation defaults of "" and run before unmarshall, so any
		// attribute present in the XML overrides them.
		this.refActionId = "";
		this.trueSelected = ErrorCode.EMPTY;
		this.falseSelected = ErrorCode.EMPTY;
		this.cancelSelected = ErrorCode.EMPTY;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getRef() {
		return ref;
	}

	public String getRefActionId() {
		return refActionId;
	}

	public ErrorCode getTrueSelected() {
		// A null field reads as ErrorCode.EMPTY, the same as the preset, so "no code" has a single
		// form; the false and cancel getters work alike.
		return trueSelected == null ? ErrorCode.EMPTY : trueSelected;
	}

	public ErrorCode getFalseSelected() {
		return falseSelected == null ? ErrorCode.EMPTY : falseSelected;
	}

	public ErrorCode getCancelSelected() {
		return cancelSelected == null ? ErrorCode.EMPTY : cancelSelected;
	}

	@Override
	public String toString() {
		return "AssertDut( " + "ref=" + ref + ", " + "refActionId=" + refActionId + ", " + "trueSelected=" + trueSelected + ", " + "falseSelected=" + falseSelected + " )";
	}
}
