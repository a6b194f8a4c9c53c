package com.caldanix.cvt.testcases.implementations.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.eventhandler.EH_COR_00004;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import uber.prime.types.GUID;
import uber.prime.types.XmlContent;

/** A step's assert-send-request judges the EGM's response to getHandpayLog by the G2S request/response pair. */
class SendRequestAnalyzerTest {

    /** The error codes of the results the test case recorded. */
    private final List<String> results = new ArrayList<>();

    @Test
    void acceptsHandpayLogListAndRefusesAnotherResponse() throws Exception {
        assertTrue(analyze("handpayLogList"));
        assertEquals(List.of(), results);
        assertFalse(analyze("handpayLogStatus"));
        assertEquals(List.of("E-XX-00003"), results);
    }

    private boolean analyze(final String responseCommand) throws Exception {
        final TestCaseDefinition tcd;
        try (InputStream in = SendRequestAnalyzerTest.class.getResourceAsStream("/test-cases/EH-COR-00004.tcd")) {
            tcd = TestCaseDefinition.getInstance(in);
        }
        final EgmStepSkeleton step = new Step(new EH_COR_00004(tcd) {
            @Override
            public G2SSchemaVersion getSchemaVersion() {
                return G2SSchemaVersion.getDefault();
            }

            @Override
            public G2sDeviceIdentifier getDeviceUnderTest() {
                return new DeviceIdentifierImpl(DeviceClass.HANDPAY, DeviceId.getInstance(1));
            }

            @Override
            protected void sendToTranscript(final GUID stepId, final CvtResult result) {
                results.add(result.getErrorCode().getValue());
            }
        });
        final TranscriptableMessageImpl request = message(1, step.farEnd(), "<g2s:g2sBody><g2s:handpay g2s:deviceId=\"1\""
                + " g2s:sessionId=\"7\" g2s:sessionType=\"G2S_request\" caldanix:step-id=\"1\"><g2s:getHandpayLog"
                + " g2s:lastSequence=\"0\" g2s:totalEntries=\"0\"/></g2s:handpay></g2s:g2sBody>");
        final TranscriptableMessageImpl ack = message(2, step.farEnd().getOpposite(), "<g2s:g2sAck/>");
        request.setAssociatedAck(ack);
        final TranscriptableMessageImpl response = message(3, step.farEnd().getOpposite(), "<g2s:g2sBody"
                + " g2s:hostId=\"1\" g2s:egmId=\"EGM_1\"><g2s:handpay g2s:deviceId=\"1\" g2s:sessionId=\"7\""
                + " g2s:sessionType=\"G2S_response\"><g2s:" + responseCommand + "/></g2s:handpay></g2s:g2sBody>");
        final SendRequestAnalyzer analyzer = new SendRequestAnalyzer(step, null, new T3(T3.class, "t3", step) {
            {
                addAll(List.of(request, ack, response));
            }
        });
        final SendRequestAnalyzer.SendRequestAnalyzeRequest sent = analyzer.request("handpay.getHandpayLog", 1);
        sent.ack().errorCodes("G2S_none").cvtErrorCode("E-XX-00002");
        sent.response().errorCodes("G2S_none").cvtErrorCode("E-XX-00004");
        return analyzer.analyze();
    }

    private static TranscriptableMessageImpl message(final long id, final TranscriptableMessage.Transcript2MessageEnd end,
            final String body) {
        final String content = "<g2s:g2sMessage xmlns:g2s=\"" + G2SSchemaVersion.G2S_NAMESPACE_URI + "\" xmlns:caldanix=\""
                + G2SSchemaVersion.CVT_EXTENSIONS_NAMESPACE_URI + "\">" + body + "</g2s:g2sMessage>";
        return new TranscriptableMessageImpl(new MessageIdType(id), new XmlContent(content), end, true, "", false);
    }

    /** A step with nothing of its own to do: only its analyzer runs. */
    private static final class Step extends EgmStepSkeleton {
        Step(final EH_COR_00004 parent) {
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
            return null;
        }

        @Override
        protected boolean doAssertions(final T3 t3) {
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
