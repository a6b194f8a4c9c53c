/*
 * Checks that a service survey survives a round trip through its XML form, and how the XML reader
 * handles two cases: a missing optional enabled attribute and a missing required type attribute.
 * Each test builds a survey or its XML by hand, then asserts through getSize, isEnabled and
 * isDefined.
 */
package com.caldanix.cvt.engine.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.NetworkServiceType;

import org.junit.jupiter.api.Test;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.XmlContent;

class ServiceSurveyTest {

	/**
	 * Default namespace placed on the root of the hand-written service-survey XML in the last two
	 * tests.
	 */
	private static final String NS = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0";

	@Test
	void writtenToXmlAndReadBackEqual() throws Exception {
		final ServiceSurvey survey = new ServiceSurvey();
		survey.add( NetworkServiceType.DHCP );
		// OCSP is added with enabled false, so the copy must report it defined but not enabled.
		// DHCP, added through the one-argument add, is expected to come back enabled.
		survey.add( NetworkServiceType.OCSP, false );

		final XmlContent xml = survey.toXml();
		final ServiceSurvey copy = new ServiceSurvey( xml );

		assertEquals( 2, copy.getSize() );
		assertTrue( copy.isEnabled( NetworkServiceType.DHCP ) );
		assertTrue( copy.isDefined( NetworkServiceType.OCSP ) );
		assertFalse( copy.isEnabled( NetworkServiceType.OCSP ) );
		assertFalse( copy.isDefined( NetworkServiceType.DNS ) );
		// Comparing the text of a second serialisation shows the round trip loses nothing,
		// including the order of the two services.
		assertEquals( xml.getContent(), copy.toXml().getContent() );
	}

	@Test
	void missingEnabledTakesTheDefaultTrue() throws Exception {
		final ServiceSurvey survey = new ServiceSurvey( new XmlContent( "<service-survey xmlns='" + NS + "'>"
				+ "<services><service type='NTP'/></services></service-survey>" ) );

		assertTrue( survey.isEnabled( NetworkServiceType.NTP ) );
	}

	@Test
	void missingRequiredTypeIsRefused() {
		final XmlContent xml = new XmlContent( "<service-survey xmlns='" + NS + "'>"
				+ "<services><service enabled='false'/></services></service-survey>" );

		// The service element has no type attribute, so construction must throw the runtime
		// exception rather than yield a survey.
		assertThrows( UberRuntimeException.class, () -> new ServiceSurvey( xml ) );
	}
}
