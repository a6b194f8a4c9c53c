/*
 * Gathers the checks of a step from one XML element into two lists: plain assertion elements, and
 * assert-* elements, each mapped by its element name to its own Assert subclass. The unmarshaller
 * fills both lists from the annotations when the element constructor runs. The package-private
 * no-argument constructor gives an instance with both lists empty. Callers read, and may change,
 * the live lists through the getters.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.tcd.asserts.Assert;
import com.caldanix.cvt.core.types.tcd.asserts.AssertClearEventSub;
import com.caldanix.cvt.core.types.tcd.asserts.AssertDut;
import com.caldanix.cvt.core.types.tcd.asserts.AssertEventNotGenerated;
import com.caldanix.cvt.core.types.tcd.asserts.AssertExpectRequest;
import com.caldanix.cvt.core.types.tcd.asserts.AssertGroovy;
import com.caldanix.cvt.core.types.tcd.asserts.AssertInstruction;
import com.caldanix.cvt.core.types.tcd.asserts.AssertOneEventOf;
import com.caldanix.cvt.core.types.tcd.asserts.AssertRequestNotGenerated;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSendNotification;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSendRequest;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSendRequestFromDocument;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSetEventSub;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSetForcedEventSub;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSetOptionChange;
import com.caldanix.cvt.core.types.tcd.asserts.AssertWaitForResponse;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The checks of a step: plain assertions by error code and the assert-* elements the engine analyzes.
 */
@JaxbElement( name = "assertions", namespaceURI = TestCaseDefinition.NAMESPACE )
public class Assertions {

	/**
	 * Only elements named assertion land here, each built as an Assertion from its element.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "assertion", type = Assertion.class ) }, ordinal = 0 )
	private final List<Assertion> assertions = new ArrayList<>();

	/**
	 * Each listed element name picks the class built for it; for example, an assert-groovy element
	 * becomes an AssertGroovy. All of them share this one list, typed as the common Assert
	 * supertype.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "assert-send-request", type = AssertSendRequest.class ), @JaxbElementObjectAnnotation( name = "assert-send-notification", type = AssertSendNotification.class ), @JaxbElementObjectAnnotation( name = "assert-send-request-from-document", type = AssertSendRequestFromDocument.class ), @JaxbElementObjectAnnotation( name = "assert-expect-request", type = AssertExpectRequest.class ), @JaxbElementObjectAnnotation( name = "assert-request-not-generated", type = AssertRequestNotGenerated.class ), @JaxbElementObjectAnnotation( name = "assert-event-not-generated", type = AssertEventNotGenerated.class ), @JaxbElementObjectAnnotation( name = "assert-one-event-of", type = AssertOneEventOf.class ), @JaxbElementObjectAnnotation( name = "assert-dut", type = AssertDut.class ), @JaxbElementObjectAnnotation( name = "assert-groovy", type = AssertGroovy.class ), @JaxbElementObjectAnnotation( name = "assert-instruction", type = AssertInstruction.class ), @JaxbElementObjectAnnotation( name = "assert-clear-event-sub", type = AssertClearEventSub.class ), @JaxbElementObjectAnnotation( name = "assert-set-event-sub", type = AssertSetEventSub.class ), @JaxbElementObjectAnnotation( name = "assert-set-forced-event-sub", type = AssertSetForcedEventSub.class ), @JaxbElementObjectAnnotation( name = "assert-set-option-change", type = AssertSetOptionChange.class ), @JaxbElementObjectAnnotation( name = "assert-wait-for-response", type = AssertWaitForResponse.class ) }, ordinal = 1 )
	private final List<Assert> asserts = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public Assertions( final Element root ) {
		// Both lists already exist from their initializers when this call fills them.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public List<Assertion> getAssertions() {
		return assertions;
	}

	public List<Assert> getAsserts() {
		return asserts;
	}

	/**
	 * Gives a step with no checks: both lists stay empty, so isEmpty returns true.
	 */
	Assertions() {
	}

	/**
	 * True only when neither list has an entry; a single assert-* element is enough to make it
	 * false.
	 */
	public boolean isEmpty() {
		return assertions.isEmpty() && asserts.isEmpty();
	}

	@Override
	public String toString() {
		return "Assertions( " + "" + " )";
	}
}
