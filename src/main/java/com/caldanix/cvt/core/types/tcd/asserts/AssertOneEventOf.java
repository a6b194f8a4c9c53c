/*
 * Holds an assert-one-event-of element: optional reference ids, an ignore template, three error
 * codes for the status, transaction and meters checks, the associated one-event-of element and a
 * list of groovy scripts. The constructor chains to Assert, presets every optional attribute to
 * the value its annotation names, then makes one unmarshall call that fills both local and
 * inherited fields. The template and error-code getters replace a null field with the matching
 * EMPTY constant, so they never return null.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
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
 * Checks the event reports the EGM sent for one expected event.
 */
@JaxbElement( name = "assert-one-event-of", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AssertOneEventOf extends Assert {

	@JaxbElementAttributeAnnotation( name = "ref-id", required = false, defaultValue = "" )
	private String refId;

	@JaxbElementAttributeAnnotation( name = "ref-action-id", required = false, defaultValue = "" )
	private String refActionId;

	@JaxbElementAttributeAnnotation( name = "ignore", required = false, defaultValue = "" )
	private GroovyTemplate ignore;

	@JaxbElementAttributeAnnotation( name = "status-error-code", required = false, defaultValue = "E-EH-00013" )
	private ErrorCode statusErrorCode;

	@JaxbElementAttributeAnnotation( name = "transaction-error-code", required = false, defaultValue = "E-EH-00030" )
	private ErrorCode transactionErrorCode;

	@JaxbElementAttributeAnnotation( name = "meters-error-code", required = false, defaultValue = "E-EH-00015" )
	private ErrorCode metersErrorCode;

	/**
	 * Not preset, so it stays null unless the unmarshaller assigns it.
	 */
	@JaxbElementObjectAnnotation( name = "one-event-of", type = OneEventOf.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private OneEventOf associatedEvent;

	/**
	 * Created at declaration; this initializer runs after super(root) returns and before the
	 * constructor body, so the list exists when unmarshall runs.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "groovy-script", type = GroovyScript.class ) }, ordinal = 5 )
	private final List<GroovyScript> groovyScripts = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public AssertOneEventOf( final Element root ) {
		super( root );
		this.refId = "";
		this.refActionId = "";
		this.ignore = GroovyTemplate.EMPTY;
		// Each code is built from the same string as its annotation default, for example
		// "E-EH-00013" for the status code, so a missing attribute and an untouched preset give
		// the same code.
		this.statusErrorCode = new ErrorCode( "E-EH-00013" );
		this.transactionErrorCode = new ErrorCode( "E-EH-00030" );
		this.metersErrorCode = new ErrorCode( "E-EH-00015" );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getRefId() {
		return refId;
	}

	public String getRefActionId() {
		return refActionId;
	}

	public GroovyTemplate getIgnore() {
		// A null ignore reads as GroovyTemplate.EMPTY, the same as the "" preset.
		return ignore == null ? GroovyTemplate.EMPTY : ignore;
	}

	public ErrorCode getStatusErrorCode() {
		// A null code reads as ErrorCode.EMPTY, not as the "E-EH-00013" preset, so null here means
		// no code rather than the default one; the transaction and meters getters behave the same
		// way.
		return statusErrorCode == null ? ErrorCode.EMPTY : statusErrorCode;
	}

	public ErrorCode getTransactionErrorCode() {
		return transactionErrorCode == null ? ErrorCode.EMPTY : transactionErrorCode;
	}

	public ErrorCode getMetersErrorCode() {
		return metersErrorCode == null ? ErrorCode.EMPTY : metersErrorCode;
	}

	public OneEventOf getAssociatedEvent() {
		return associatedEvent;
	}

	public List<GroovyScript> getGroovyScripts() {
		return groovyScripts;
	}

	@Override
	public String toString() {
		return "AssertOneEventOf( " + "refId=" + refId + ", " + "refActionId=" + refActionId + ", " + "ignore=" + ignore + ", " + "statusErrorCode=" + statusErrorCode + " )";
	}
}
