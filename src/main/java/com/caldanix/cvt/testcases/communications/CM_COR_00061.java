/*
 * Checks that each host command the test sees is addressed to the EGM under test and comes from
 * the owner host. The test-case-level ignoreCommand drops intentionally erroneous messages. Step01
 * then fails any SOAP error command outright. It lets EGM-sent messages, transcript markers and
 * transport-option commands pass, and skips requests whose EGM ID could not be read. Every
 * remaining request has its EGM ID and host ID compared with the configured values.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetTransportOptions;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSoapError;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsTransportOptions;
import com.caldanix.gsa.g2s.core.types.EgmId;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00061 extends CommunicationsContinuousTestCaseSkeleton {

    /** The test case's unique ID. */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00061");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00061(final TestCaseDefinition tcd) {
        super(tcd);
    }

    public static final GUID STEP_01 = new GUID("{01f741b8-3908-43e0-b22c-75219988b648}");

    /**
     * Intentionally erroneous messages are dropped at the test-case level, so their deliberately
     * wrong identifiers are never reported; everything else falls through to the skeleton's rules.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        if (request.isErrorIntentional()) {
            return true;
        }
        return super.ignoreCommand(request);
    }

    public static class Step01 extends ContinuousTestCaseStep {
        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // A SOAP error command counts as a wrong endpoint straight away and returns early, so
            // it is never also checked against the host ID below.
            if (request.isCommand(CommunicationsSoapError.class)) {
                addFailure("E-CM-00002", request, "endpointId", request.getEgmId());
                setComment(request.getMessageId(), "The EGM ID %s is wrong.", request.getEgmId());
                return;
            } else if (request.isFromEgm() ||
                    request.isTranscriptMarker() ||
                    request.isCommand(CommunicationsGetTransportOptions.class) ||
                    request.isCommand(CommunicationsTransportOptions.class)) {
                return;
            }
            // An EGM ID that could not be read cannot be compared meaningfully, so the request is
            // skipped rather than reported as a mismatch.
            if (request.getEgmId().equals(EgmId.UNDECIPHERABLE)) {
                return;
            }
            // The EGM and host checks are independent: a request with both IDs wrong gets two
            // E-CM-00002 failures, one for each identifier.
            if (!request.getEgmId().equals(getEgmId())) {
                addFailure("E-CM-00002", request, "endpointId", request.getEgmId());
                setComment(request.getMessageId(), "The EGM ID %s is wrong.", request.getEgmId());
            }
            // Only the owner host is accepted; a message from any other configured host type fails
            // here.
            if (!request.getHostId().equals(getHostId(HostType.OWNER))) {
                addFailure("E-CM-00002", request, "endpointId", request.getHostId());
                setComment(request.getMessageId(), "The Host ID %s is wrong.", request.getHostId());
            }
        }
    }
}
