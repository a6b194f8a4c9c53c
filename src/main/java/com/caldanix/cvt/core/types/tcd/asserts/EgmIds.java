/*
 * Holds an egm-ids element of a test case definition. The Element constructor first sets the error
 * code to ErrorCode.EMPTY. XmlUnmarshaller then fills the annotated fields from the DOM element,
 * so each egm-id child becomes an AnalyzeEgmId in the list. Callers read both through the getters,
 * and getErrorCode never returns null.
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
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Allowed EGM ids, and the error code reported when none matches.
 */
@JaxbElement( name = "egm-ids", namespaceURI = TestCaseDefinition.NAMESPACE )
public class EgmIds {

	/**
	 * The attribute may be absent; getErrorCode turns a null field into ErrorCode.EMPTY.
	 */
	@JaxbElementAttributeAnnotation( name = "error-code", required = false, defaultValue = "" )
	private ErrorCode errorCode;

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "egm-id", type = AnalyzeEgmId.class ) }, ordinal = 1 )
	private final List<AnalyzeEgmId> egmIds = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public EgmIds( final Element root ) {
		// Set before unmarshalling, so EMPTY stays whenever the unmarshaller assigns no value.
		this.errorCode = ErrorCode.EMPTY;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public ErrorCode getErrorCode() {
		return errorCode == null ? ErrorCode.EMPTY : errorCode;
	}

	public List<AnalyzeEgmId> getEgmIds() {
		return egmIds;
	}

	/**
	 * Package-private no-argument form: the list starts empty and the error code is EMPTY.
	 */
	EgmIds() {
		this.errorCode = ErrorCode.EMPTY;
	}

	@Override
	public String toString() {
		return "EgmIds( " + "errorCode=" + errorCode + " )";
	}
}
