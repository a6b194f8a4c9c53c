/*
 * Holds a host-ids element of a test case definition. The Element constructor first sets the error
 * code to ErrorCode.EMPTY. XmlUnmarshaller then fills the annotated fields from the DOM element,
 * so each host-id child becomes an AnalyzeHostId in the list. Callers read both through the
 * getters, and getErrorCode never returns null.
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
 * Allowed host ids, and the error code reported when none matches.
 */
@JaxbElement( name = "host-ids", namespaceURI = TestCaseDefinition.NAMESPACE )
public class HostIds {

	/**
	 * The attribute may be absent; getErrorCode turns a null field into ErrorCode.EMPTY.
	 */
	@JaxbElementAttributeAnnotation( name = "error-code", required = false, defaultValue = "" )
	private ErrorCode errorCode;

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "host-id", type = AnalyzeHostId.class ) }, ordinal = 1 )
	private final List<AnalyzeHostId> hostIds = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public HostIds( final Element root ) {
		// Set before unmarshalling, so EMPTY stays whenever the unmarshaller assigns no value.
		this.errorCode = ErrorCode.EMPTY;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public ErrorCode getErrorCode() {
		return errorCode == null ? ErrorCode.EMPTY : errorCode;
	}

	public List<AnalyzeHostId> getHostIds() {
		return hostIds;
	}

	/**
	 * Package-private no-argument form: the list starts empty and the error code is EMPTY.
	 */
	HostIds() {
		this.errorCode = ErrorCode.EMPTY;
	}

	@Override
	public String toString() {
		return "HostIds( " + "errorCode=" + errorCode + " )";
	}
}
