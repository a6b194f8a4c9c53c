/*
 * Base of every step action: it carries the optional id and comment attributes, optional
 * unit-test-data, and a run-time success flag that the engine sets and assertions read. Subclasses
 * call this constructor first and then run the unmarshaller, so these defaults are in place before
 * any attributes are read.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.UnitTestData;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * One action of a step. It records whether it succeeded, for assertions that refer to it by id.
 */
@JaxbElement( name = "action", namespaceURI = TestCaseDefinition.NAMESPACE )
public abstract class Action {

	@JaxbElementAttributeAnnotation( name = "id", required = false, defaultValue = "" )
	private String id;

	@JaxbElementAttributeAnnotation( name = "comment", required = false, defaultValue = "" )
	private String comment;

	@JaxbElementObjectAnnotation( name = "unit-test-data", type = UnitTestData.class, required = false, ignoreIfEmpty = true, ordinal = 99 )
	private UnitTestData unitTestData;

	/**
	 * Not read from XML; it starts false and changes only through setSuccess.
	 */
	@JaxbTransient
	private boolean success;

	@ClassUtil.NewInstanceConstructor
	protected Action( final Element root ) {
		// The root is not read here; empty strings are the defaults until a subclass's unmarshall
		// call fills them.
		this.id = "";
		this.comment = "";
	}

	public String getId() {
		return id;
	}

	public String getComment() {
		return comment;
	}

	public UnitTestData getUnitTestData() {
		return unitTestData;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess( final boolean success ) {
		this.success = success;
	}

	/**
	 * Package-private so only Actions.deleteUnitTestData, in this package, can clear it;
	 * afterwards getUnitTestData returns null.
	 */
	void deleteUnitTestData() {
		unitTestData = null;
	}

	@Override
	public String toString() {
		return "Action( " + "id=" + id + ", " + "comment=" + comment + ", " + "unitTestData=" + unitTestData + ", " + "success=" + success + " )";
	}
}
