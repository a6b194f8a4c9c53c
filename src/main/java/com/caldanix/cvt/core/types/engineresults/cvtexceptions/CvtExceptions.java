/*
 * Collects the CVT exceptions of one test session and converts them to and from XML. A fresh set
 * starts from newInstance with a session id and grows through add. A stored set is rebuilt by
 * getInstance, which parses the XML and lets the unmarshaller turn each ce01 to ce16 child into
 * its subclass. Reads and adds share one lock on the object, and every list read returns a copy,
 * so callers never hold the live list.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.cvt.core.types.TestSessionId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The CVT exceptions found in one test session.
 */
@JaxbElement( name = "cvt-exceptions" )
public class CvtExceptions {

	/**
	 * Kept as the session id's natural string so it can be written as a required attribute and
	 * turned back into a TestSessionId on read.
	 */
	@JaxbElementAttributeAnnotation( name = "test-session-id", required = true )
	private String testSessionId;

	/**
	 * Maps each child tag to its class; a new kind needs both an entry here and a JaxbElement name
	 * on its class that matches that entry.
	 */
	@JaxbListAnnotation( compositeTypes = {
			@JaxbElementObjectAnnotation( name = "ce01", type = CvtExceptionCe01UnknownDevices.class ),
			@JaxbElementObjectAnnotation( name = "ce02", type = CvtExceptionCe02FunctionalGroupsNotTested.class ),
			@JaxbElementObjectAnnotation( name = "ce03", type = CvtExceptionCe03ExcludedTestCases.class ),
			@JaxbElementObjectAnnotation( name = "ce04", type = CvtExceptionCe04DeviceClassesInTemplateButNotTested.class ),
			@JaxbElementObjectAnnotation( name = "ce05", type = CvtExceptionCe05UnknownAttributes.class ),
			@JaxbElementObjectAnnotation( name = "ce06", type = CvtExceptionCe06UnknownChildElements.class ),
			@JaxbElementObjectAnnotation( name = "ce07", type = CvtExceptionCe07UnknownClassElements.class ),
			@JaxbElementObjectAnnotation( name = "ce08", type = CvtExceptionCe08UnknownCommandElements.class ),
			@JaxbElementObjectAnnotation( name = "ce09", type = CvtExceptionCe09UnknownMeterNames.class ),
			@JaxbElementObjectAnnotation( name = "ce10", type = CvtExceptionCe10MetersForAnUnknownDevice.class ),
			@JaxbElementObjectAnnotation( name = "ce11", type = CvtExceptionCe11UnknownNamespaces.class ),
			@JaxbElementObjectAnnotation( name = "ce12", type = CvtExceptionCe12UnknownStatusOrLogElements.class ),
			@JaxbElementObjectAnnotation( name = "ce13", type = CvtExceptionCe13UnknownSupportedEvents.class ),
			@JaxbElementObjectAnnotation( name = "ce14", type = CvtExceptionCe14UnknownReceivedEvents.class ),
			@JaxbElementObjectAnnotation( name = "ce15", type = CvtExceptionCe15RuntimeError.class ),
			@JaxbElementObjectAnnotation( name = "ce16", type = CvtExceptionCe16UnknownGatAlgorithm.class )
	} )
	private final List<CvtException> exceptions = new ArrayList<>();

	/**
	 * Private so that new sets come only from newInstance; the list starts empty.
	 */
	private CvtExceptions( final TestSessionId testSessionId ) {
		this.testSessionId = testSessionId.toNaturalString();
	}

	@ClassUtil.NewInstanceConstructor
	public CvtExceptions( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public static CvtExceptions newInstance( final TestSessionId testSessionId ) {
		return new CvtExceptions( testSessionId );
	}

	/**
	 * Parses the content and unmarshals from its root element; parse failures surface as
	 * W3CUtilsException.
	 */
	public static CvtExceptions getInstance( final XmlContent content ) throws W3CUtils.W3CUtilsException {
		return new CvtExceptions( W3CUtils.parse( content ).getDocumentElement() );
	}

	public synchronized void add( final CvtException exception ) {
		exceptions.add( exception );
	}

	public synchronized Collection<CvtException> getCvtExceptions() {
		// Returns a copy taken under the lock, so later adds do not show up in it and changes to
		// it do not reach the set.
		return new ArrayList<>( exceptions );
	}

	public synchronized Collection<CvtException> getCvtExceptions( final CvtException.CvtExceptionType type ) {
		final List<CvtException> result = new ArrayList<>();
		// Keeps insertion order and compares kinds by identity, which is exact for enum constants;
		// no match gives an empty list, never null.
		for( final CvtException exception : exceptions ) {
			if( exception.getType() == type ) {
				result.add( exception );
			}
		}
		return result;
	}

	public synchronized int getSize() {
		return exceptions.size();
	}

	public TestSessionId getTestSessionId() {
		// Builds a new TestSessionId from the stored string on every call.
		return new TestSessionId( testSessionId );
	}

	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	@Override
	public String toString() {
		return "CvtExceptions( testSessionId=" + testSessionId + ", size=" + exceptions.size() + " )";
	}
}
