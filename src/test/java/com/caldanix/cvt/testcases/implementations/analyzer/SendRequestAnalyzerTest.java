/*
 * The tests build small transcripts of G2S messages by hand, give them to SendRequestAnalyzer,
 * ExpectRequestAnalyzer or ExceptionsEngine, and check what gets recorded. Each analyzer works on
 * a Step, a do-nothing subclass of EgmStepSkeleton. Its parent is EH_COR_00004, loaded from a
 * classpath resource, and that parent's sendToTranscript adds each result's error code to results
 * and its message id to failedMessageIds. The assertions read these two lists. JUnit Jupiter makes
 * a fresh instance for each test method, so the lists start empty in each test but collect results
 * across calls within one test.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe08UnknownCommandElements;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.services.egm.tcur.exceptions.ExceptionsEngine;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.testcases.StandardEventChecker;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.TcdImplementationMode;
import com.caldanix.cvt.testcases.eventhandler.EH_COR_00004;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.W3CUtils;

/**
 * A step's assert-send-request judges the EGM's response by the G2S request/response pair, its assert-expect-request
 * checks the ack of the EGM's request; the exceptions engine names only the commands G2S does not define.
 */
class SendRequestAnalyzerTest {

    /** The error codes of the results the test case recorded. */
    private final List<String> results = new ArrayList<>();

    /** The ids of the messages those results were recorded against. */
    private final List<Long> failedMessageIds = new ArrayList<>();

    /**
     * The response G2S pairs with the request passes (getHandpayLog: handpayLogList; setRemoteKeyOff: remoteKeyOffAck),
     * another fails E-XX-00003, and one that lacks an attribute G2S requires is not schema valid (E-CM-00001).
     */
    @Test
    void judgesTheResponseByItsG2sPairAndItsRequiredAttributes() throws Exception {
        // getHandpayLog is paired with handpayLogList, so analyze returns true and records
        // nothing.
        assertTrue(analyze(DeviceClass.HANDPAY, "getHandpayLog", response("handpay", "handpayLogList")));
        assertEquals(List.of(), results);
        // E-XX-00003 is not one of the codes the helper configures (it sets E-XX-00002 and
        // E-XX-00004). So the wrong-pair verdict and its code come from the analyzer itself, not
        // from the ack or response error-code checks.
        assertFalse(analyze(DeviceClass.HANDPAY, "getHandpayLog", response("handpay", "handpayLogStatus")));
        assertEquals(List.of("E-XX-00003"), results);
        // results collects across calls in one test, so it is cleared before the next expected
        // failure.
        results.clear();
        // The supplier prints the recorded codes if this assertion fails.
        assertTrue(analyze(DeviceClass.HANDPAY, "setRemoteKeyOff", response("handpay", "remoteKeyOffAck")), results::toString);
        // setRemoteKeyOffAck is the request name with "Ack" added, not the G2S pair. Only the code
        // it records is checked, not the return value.
        analyze(DeviceClass.HANDPAY, "setRemoteKeyOff", response("handpay", "setRemoteKeyOffAck"));
        assertEquals(List.of("E-XX-00003"), results);
        results.clear();
        // The only commandId in the response body is on its class element, so this removes exactly
        // that attribute. The recorded code is then E-CM-00001, the schema failure, and not
        // E-XX-00003, even though handpayLogList is the correct pair.
        analyze(DeviceClass.HANDPAY, "getHandpayLog", response("handpay", "handpayLogList").replace(" g2s:commandId=\"1\"", ""));
        assertEquals(List.of("E-CM-00001"), results);
    }

    /** CE08 names an EGM's setRemoteKeyOffAck, but not its remoteKeyOffAck or recallLogList. */
    @Test
    void exceptionsEngineNamesOnlyCommandsG2sDoesNotDefine() throws Exception {
        final EgmId egmId = EgmId.getInstance("EGM_1");
        final CvtExceptions exceptions = CvtExceptions.newInstance(TestSessionId.ZERO);
        // The engine treats the CLIENT end as the one it watches, using the default schema, a
        // fresh survey and universe for EGM_1, and a template named "EH". Exceptions it raises are
        // collected in exceptions.
        final ExceptionsEngine engine = new ExceptionsEngine(TranscriptableMessage.Transcript2MessageEnd.CLIENT,
                G2SSchemaVersion.getDefault(), null, exceptions, EgmSurvey.newInstance(egmId),
                Universe.newInstance(G2SSchemaVersion.getDefault(), egmId, Endpoint.EGM), TestSessionTemplate.newInstance("EH"));
        // The engine is driven in this order: initialize, one reportMessage per message, then
        // cleanUp. The exceptions are read only after cleanUp.
        engine.initialize();
        // All three bodies are G2S responses reported as CLIENT-end messages not sent by the host,
        // and all use message id 4. Only the command name differs between them.
        for (final String[] c : new String[][] {{"handpay", "remoteKeyOffAck"}, {"gamePlay", "recallLogList"},
                {"handpay", "setRemoteKeyOffAck"}}) {
            engine.reportMessage(message(4, TranscriptableMessage.Transcript2MessageEnd.CLIENT, false,
                    response(c[0], c[1])));
        }
        engine.cleanUp();
        // Only CE08 exceptions are kept, compared by their detail text. Exceptions of any other
        // type that the engine raises do not affect the result.
        assertEquals(List.of("Command element g2s:setRemoteKeyOffAck"), exceptions.getCvtExceptions().stream()
                .filter(CvtExceptionCe08UnknownCommandElements.class::isInstance).map(CvtException::getDetail)
                .collect(Collectors.toList()));
    }

    /** An assert-send-request whose TCD has no <response/> (optional) checks only the G2SACK. */
    @Test
    void requestWithoutResponseElementChecksOnlyTheAck() throws Exception {
        // With withResponse false no response check is set up. So handpayLogStatus, which failed
        // with E-XX-00003 in the first test, passes here, and only the ack is judged.
        assertTrue(analyze(DeviceClass.HANDPAY, "getHandpayLog", response("handpay", "handpayLogStatus"), false));
        assertEquals(List.of(), results);
    }

    /** An assert-expect-request's ack scripts check the G2SACK of the EGM's request, not that of the response. */
    @Test
    void expectRequestChecksTheAckOfTheRequest() throws Exception {
        // The four messages alternate sides: the EGM's request (id 1), the host's ack of it (id
        // 2), the host's response (id 3), and the EGM's ack of that response (id 4). Each ack is
        // attached to its message with setAssociatedAck.
        final EgmStepSkeleton step = step(DeviceClass.COMMUNICATIONS);
        final TranscriptableMessageImpl request = message(1, step.thisEnd(), false,
                body("communications", " g2s:sessionType=\"G2S_request\"", "commsOnLine"));
        final TranscriptableMessageImpl requestAck = message(2, step.thisEnd(), true, "<g2s:g2sAck/>");
        request.setAssociatedAck(requestAck);
        final TranscriptableMessageImpl response = message(3, step.thisEnd(), true,
                body("communications", " g2s:sessionType=\"G2S_response\"", "commsOnLineAck"));
        final TranscriptableMessageImpl responseAck = message(4, step.thisEnd(), false, "<g2s:g2sAck/>");
        response.setAssociatedAck(responseAck);
        // The context resolves the TCD's device under test through this map, so it must hold the
        // same device as the step.
        final DeviceMap deviceMap = new DeviceMap();
        deviceMap.add(DeviceIdDefinition.DEVICE_UNDER_TEST, step.getDeviceUnderTest());
        // The EGM and the transcript API are idle proxies, so whatever the analyzer calls on them
        // returns null. The transcript API is supplied by overriding createT2Api.
        final TcdImplementationContext context = new TcdImplementationContext(null, G2SSchemaVersion.getDefault(),
                idle(CvtEgm.class), deviceMap, null, new CaldaNixBinding(), null, TestSessionId.ZERO, null,
                TcdImplementationMode.STANDARD, false) {
            @Override
            protected Transcript2ServiceApi createT2Api() {
                return idle(Transcript2ServiceApi.class);
            }
        };
        final ExpectRequestAnalyzer analyzer = new ExpectRequestAnalyzer(step, context, new T3(T3.class, "t3", step) {
            {
                addAll(List.of(request, requestAck, response, responseAck));
            }
        });
        // The script returns errorException and sets E-XX-00099 as its code. The test checks only
        // which message the recorded result points to.
        final String script = "<groovy-script xmlns='" + TestCaseDefinition.NAMESPACE + "' wrap='false'"
                + " error-code='E-XX-00099'><script>return errorException</script></groovy-script>";
        // The ack script is attached to the request named class.command, here
        // communications.commsOnLine.
        analyzer.request("communications.commsOnLine").ack().groovyScript(new GroovyScript(W3CUtils.parse(
                new XmlContent(script)).getDocumentElement()));
        analyzer.analyze();
        // Id 2 is the host's ack of the EGM's request, not 4, the EGM's ack of the response.
        assertEquals(List.of(2L), failedMessageIds);
    }

    /**
     * Default form: the response check is always configured.
     */
    private boolean analyze(final DeviceClass deviceClass, final String requestCommand, final String responseBody)
            throws Exception {
        return analyze(deviceClass, requestCommand, responseBody, true);
    }

    /**
     * Builds a three-message transcript: the host-sent request (id 1) at the step's far end, then
     * the ack (id 2) and the response (id 3) from the opposite end. It sets up the ack and
     * response checks and returns the analyzer's verdict, while sendToTranscript records any
     * failures into results.
     */
    private boolean analyze(final DeviceClass deviceClass, final String requestCommand, final String responseBody,
            final boolean withResponse) throws Exception {
        final EgmStepSkeleton step = step(deviceClass);
        final String element = deviceClass.getElementName();
        // The request body carries caldanix:step-id="1", the same number passed with the command
        // name to request below.
        final TranscriptableMessageImpl request = message(1, step.farEnd(), true,
                body(element, " g2s:sessionType=\"G2S_request\" caldanix:step-id=\"1\"", requestCommand));
        final TranscriptableMessageImpl ack = message(2, step.farEnd().getOpposite(), false, "<g2s:g2sAck/>");
        request.setAssociatedAck(ack);
        final TranscriptableMessageImpl response = message(3, step.farEnd().getOpposite(), false, responseBody);
        final SendRequestAnalyzer analyzer = new SendRequestAnalyzer(step, null, new T3(T3.class, "t3", step) {
            {
                addAll(List.of(request, ack, response));
            }
        });
        // The request is named by class element and command joined with a dot.
        final SendRequestAnalyzer.SendRequestAnalyzeRequest sent = analyzer.request(element + "." + requestCommand, 1);
        // The ack must carry error code G2S_none, or E-XX-00002 is recorded. The response is held
        // to the same code with E-XX-00004.
        sent.ack().errorCodes("G2S_none").cvtErrorCode("E-XX-00002");
        if (withResponse) {
            sent.response().errorCodes("G2S_none").cvtErrorCode("E-XX-00004");
        }
        return analyzer.analyze();
    }

    /** A step of EH-COR-00004 with the given device under test, recording each result it reports. */
    private EgmStepSkeleton step(final DeviceClass deviceClass) throws Exception {
        final TestCaseDefinition tcd;
        // try-with-resources closes the resource stream once the definition has been read.
        try (InputStream in = SendRequestAnalyzerTest.class.getResourceAsStream("/test-cases/EH-COR-00004.tcd")) {
            tcd = TestCaseDefinition.getInstance(in);
        }
        // The overrides fix the schema version and event checker to the default, make the device
        // under test id 1 of the given class, and record results instead of sending them.
        return new Step(new EH_COR_00004(tcd) {
            @Override
            public G2SSchemaVersion getSchemaVersion() {
                return G2SSchemaVersion.getDefault();
            }

            @Override
            public StandardEventChecker getEventChecker() {
                return new StandardEventChecker(G2SSchemaVersion.getDefault());
            }

            @Override
            public G2sDeviceIdentifier getDeviceUnderTest() {
                return new DeviceIdentifierImpl(deviceClass, DeviceId.getInstance(1));
            }

            @Override
            protected void sendToTranscript(final GUID stepId, final CvtResult result) {
                // The error code and the message id are recorded as a pair, so the same index in
                // results and failedMessageIds refers to one result.
                results.add(result.getErrorCode().getValue());
                failedMessageIds.add(result.getMessageId());
            }
        });
    }

    /** An EGM or transcript with nothing behind it: every call does nothing and answers null. */
    private static <T> T idle(final Class<T> type) {
        // The handler returns null for every call, including equals, hashCode and toString. A
        // method with a primitive return type would throw NullPointerException, so these proxies
        // only work where callers use object or void results.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> null));
    }

    private static String response(final String classElement, final String command) {
        // Response bodies differ from requests only in their sessionType attribute.
        return body(classElement, " g2s:sessionType=\"G2S_response\"", command);
    }

    /** A g2sBody with the attributes G2S requires, holding one command of the class element. */
    private static String body(final String classElement, final String sessionAttributes, final String command) {
        // commandId="1" on the class element is the exact text the schema-failure case removes.
        // sessionId is fixed at 7 for every body.
        return "<g2s:g2sBody g2s:hostId=\"1\" g2s:egmId=\"EGM_1\" g2s:dateTimeSent=\"2026-01-01T00:00:00Z\"><g2s:"
                + classElement + " g2s:deviceId=\"1\" g2s:dateTime=\"2026-01-01T00:00:00Z\" g2s:commandId=\"1\""
                + " g2s:sessionId=\"7\"" + sessionAttributes + "><g2s:" + command + "/></g2s:" + classElement
                + "></g2s:g2sBody>";
    }

    private static TranscriptableMessageImpl message(final long id, final TranscriptableMessage.Transcript2MessageEnd end,
            final boolean sentByHost, final String body) {
        // Both namespaces are declared on the root so that g2s: and caldanix: prefixes in the body
        // resolve.
        final String content = "<g2s:g2sMessage xmlns:g2s=\"" + G2SSchemaVersion.G2S_NAMESPACE_URI + "\" xmlns:caldanix=\""
                + G2SSchemaVersion.CVT_EXTENSIONS_NAMESPACE_URI + "\">" + body + "</g2s:g2sMessage>";
        return new TranscriptableMessageImpl(new MessageIdType(id), new XmlContent(content), end, sentByHost, "", false);
    }

    /** A step with nothing of its own to do: only its analyzer runs. */
    private static final class Step extends EgmStepSkeleton {
        Step(final EH_COR_00004 parent) {
            // A fixed GUID serves as the step id, so every Step shares it.
            super(parent, new GUID("{7F3C1A52-0C1B-4C8E-9F4B-2D6A1E9B0C11}"));
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public String getDescriptionAsText() {
            return "";
        }

        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions() {
            // doActions returns no action result, since the step performs no actions.
            return null;
        }

        @Override
        protected boolean doAssertions(final T3 t3) {
            // doAssertions always passes, leaving the analyzer's results as the only outcome.
            return true;
        }

        @Override
        protected void doEvents() {
        }

        @Override
        protected boolean doPreamble() {
            return true;
        }
    }
}
