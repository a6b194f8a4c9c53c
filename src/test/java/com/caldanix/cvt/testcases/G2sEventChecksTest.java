package com.caldanix.cvt.testcases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe10MetersForAnUnknownDevice;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe13UnknownSupportedEvents;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe14UnknownReceivedEvents;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.engine.services.egm.tcur.exceptions.ExceptionsEngine;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.cvt.testcases.implementations.analyzer.EventAnalyzer;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.devices.AssertEventResults;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import uber.prime.types.XmlContent;

/** Event codes and event reports judged against the G2S event table and the host's subscriptions. */
class G2sEventChecksTest {

	private static final G2SSchemaVersion SCHEMA = G2SSchemaVersion.getDefault();

	private static TranscriptableMessage message(final String commandXml, final boolean sentByHost) {
		final String xml = "<g2s:g2sMessage xmlns:g2s=\"" + SCHEMA.getBaseNamespaceURI() + "\"><g2s:g2sBody g2s:hostId=\"1\""
				+ " g2s:egmId=\"EGM1\" g2s:dateTimeSent=\"2026-01-01T00:00:00Z\"><g2s:eventHandler g2s:deviceId=\"1\""
				+ " g2s:dateTime=\"2026-01-01T00:00:00Z\" g2s:commandId=\"1\" g2s:sessionType=\"G2S_request\""
				+ " g2s:sessionId=\"1\">" + commandXml
				+ "</g2s:eventHandler></g2s:g2sBody></g2s:g2sMessage>";
		return new TranscriptableMessageImpl(MessageIdType.ZERO, new XmlContent(xml),
				TranscriptableMessage.Transcript2MessageEnd.CLIENT, sentByHost, "", false);
	}

	/**
	 * Of the codes an EGM says it supports (G2S_CBE102 and the CM-COR-00081 codes of the classes the schema knows), CE13 names only
	 * the one G2S does not define, as CE14 does of the codes of event reports; CE10 names the unknown device of the
	 * deviceMeters that an event report's meterInfo holds.
	 */
	@Test
	void exceptionsNameUndefinedEventCodesAndMetersOfUnknownDevices() throws Exception {
		final EgmId egmId = EgmId.getInstance("EGM1");
		final CvtExceptions exceptions = CvtExceptions.newInstance(TestSessionId.ZERO);
		final ExceptionsEngine engine = new ExceptionsEngine(TranscriptableMessage.Transcript2MessageEnd.CLIENT, SCHEMA,
				null, exceptions, EgmSurvey.newInstance(egmId), Universe.newInstance(SCHEMA, egmId, Endpoint.EGM),
				TestSessionTemplate.newInstance("EH"));
		engine.initialize();
		engine.reportMessage(message("<g2s:supportedEvents>" + Stream.of("CBE101", "CBE102", "CBE999", "DCE103", "PRE100",
				"TRE103", "TRE106", "TRE110").map(c -> "<g2s:supportedEvent g2s:eventCode=\"G2S_" + c
				+ "\"/>").collect(Collectors.joining()) + "</g2s:supportedEvents>", false));
		engine.reportMessage(message("<g2s:eventReport g2s:deviceClass=\"G2S_cabinet\" g2s:deviceId=\"1\" g2s:eventId=\"9\""
				+ " g2s:eventCode=\"G2S_CBE999\" g2s:eventDateTime=\"2026-01-01T00:00:00Z\"/>", false));
		engine.reportMessage(message("<g2s:eventReport g2s:deviceClass=\"G2S_cabinet\" g2s:deviceId=\"1\" g2s:eventId=\"8\""
				+ " g2s:eventCode=\"G2S_CBE102\" g2s:eventDateTime=\"2026-01-01T00:00:00Z\"><g2s:meterList><g2s:meterInfo>"
				+ "<g2s:deviceMeters g2s:deviceClass=\"RBG_chainSaw\" g2s:deviceId=\"1\"/></g2s:meterInfo></g2s:meterList>"
				+ "</g2s:eventReport>", false));
		engine.cleanUp();
		assertEquals(1, exceptions.getCvtExceptions().stream()
				.filter(CvtExceptionCe10MetersForAnUnknownDevice.class::isInstance).count(), exceptions::toString);
		final List<CvtException> ce13 = exceptions.getCvtExceptions().stream()
				.filter(CvtExceptionCe13UnknownSupportedEvents.class::isInstance).collect(Collectors.toList());
		assertEquals(1, ce13.size(), ce13::toString);
		assertTrue(ce13.get(0).getDetail().startsWith("Event G2S_CBE999 "), ce13::toString);
		assertEquals(List.of("Event G2S_CBE999"), exceptions.getCvtExceptions().stream()
				.filter(CvtExceptionCe14UnknownReceivedEvents.class::isInstance).map(CvtException::getDetail)
				.collect(Collectors.toList()), exceptions::toString);
	}

	/**
	 * A cabinet door report without the cabinet's status fails only when the subscription asks for the device
	 * status; it never needs a log or meters, which the door event does not carry. The status G2S nests in
	 * deviceList/statusInfo satisfies the subscription, a note acceptor's status alone does not.
	 * A report that is not schema valid fails E-CM-00001.
	 */
	@Test
	void doorEventMustCarryTheStatusItsSubscriptionAsksFor() throws Exception {
		final String status = "<g2s:deviceList><g2s:statusInfo g2s:deviceClass=\"G2S_cabinet\" g2s:deviceId=\"1\">"
				+ "<g2s:cabinetStatus/></g2s:statusInfo></g2s:deviceList>";
		for (final String[] c : new String[][] {{"true", "", "[E-EH-00024]"}, {"false", "", "[]"}, {"true", status, "[]"},
				{"true", status.replace("G2S_cabinet", "G2S_noteAcceptor"), "[E-EH-00024]"}}) {
			final boolean sendStatus = Boolean.parseBoolean(c[0]);
			final StandardEventChecker checker = new StandardEventChecker(SCHEMA);
			checker.processMessage(new CvtG2sCommandFactory(SCHEMA).newInstance(G2SMessageFactory.getInstance(
					message("<g2s:setEventSub><g2s:eventHostSubscription g2s:eventCode=\"G2S_CBE101\""
							+ " g2s:deviceClass=\"G2S_cabinet\" g2s:deviceId=\"1\" g2s:sendDeviceStatus=\"" + sendStatus
							+ "\" g2s:sendTransaction=\"true\" g2s:sendClassMeters=\"true\"/></g2s:setEventSub>", true),
					SCHEMA)));
			final AssertEventResults results = checker.sendEventReportToEventChecker(
					message("<g2s:eventReport g2s:deviceClass=\"G2S_cabinet\" g2s:deviceId=\"1\" g2s:eventId=\"7\""
							+ " g2s:eventCode=\"G2S_CBE101\" g2s:eventDateTime=\"2026-01-01T00:00:00Z\">" + c[1]
							+ "</g2s:eventReport>", false),
					new EventAnalyzer(null, null, null).request(new EventCode("G2S_CBE101")));
			assertEquals(c[2], results.getResults().stream()
					.map(AssertEventResults.AssertEventResult::getErrorCode).collect(Collectors.toList()).toString());
		}
		// A report that lacks the deviceClass G2S requires is refused when it is read: it is not schema valid.
		assertEquals("[E-CM-00001]", new StandardEventChecker(SCHEMA).sendEventReportToEventChecker(message("<g2s:eventReport"
				+ " g2s:deviceId=\"1\" g2s:eventId=\"7\" g2s:eventCode=\"G2S_CBE101\" g2s:eventDateTime=\"2026-01-01T00:00:00Z\"/>",
				false), new EventAnalyzer(null, null, null).request(new EventCode("G2S_CBE101"))).getResults().stream()
				.map(AssertEventResults.AssertEventResult::getErrorCode).collect(Collectors.toList()).toString());
	}
}
