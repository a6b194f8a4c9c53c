/*
 * Checks the hostId in G2SACKSaveMe acknowledgements: Step01 fails E-CM-00013 whenever the
 * received hostId differs from the owner host's id, while Step02 and Step03 take every message
 * without checks. The test case filter keeps transcript markers, intentionally erroneous requests
 * and host-originated requests away from all steps before falling back to the superclass filter.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00005 extends CommunicationsContinuousTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID("{0f607932-174f-49cd-000d-2eb8c4e517fc}");

    public static final GUID STEP_02 = new GUID("{d3d66618-6859-4209-0018-dfd81b27ea5d}");

    public static final GUID STEP_03 = new GUID("{772a0050-5639-40c4-00d9-8b75c6a40eb9}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00005");

    public static class Step01 extends ContinuousTestCaseStep
    {
        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_01, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // Messages tied to an intentionally erroneous command are skipped; the null check
            // covers messages that carry no associated command.
            if (request.getTranscriptableMessage().getAssociatedCommand() != null)
            {
                if (request.getTranscriptableMessage().getAssociatedCommand().isErrorIntentional())
                {
                    return;
                }
            }

            if (request.isCommand(G2SACKSaveMe.class))
            {
                G2SACKSaveMe ack = (G2SACKSaveMe)request.getCommandGeneric();
                // The owner host id is looked up on each acknowledgement; on a mismatch the
                // failure records the received id, and the comment shows the expected and received
                // values.
                if (!ack.getHostId().equals(getHostId(HostType.OWNER)))
                {
                    addFailure(
                        "E-CM-00013",
                        request,
                        "hostId",
                        ack.getHostId());

                    setComment(
                        request.getMessageId(),
                        "The hostId should equal %s, got %s instead.",
                        getHostId(HostType.OWNER),
                        ack.getHostId());
                }
            }
        }
    }

    public static class Step02 extends ContinuousTestCaseStep
    {
        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_02, tcd);
        }

        /**
         * Accepts every message without recording anything.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {

        }
    }

    public static class Step03 extends ContinuousTestCaseStep
    {
        @ClassUtil.NewInstanceConstructor
        public Step03(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_03, tcd);
        }

        /**
         * Accepts every message without recording anything.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {

        }
    }

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00005(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request)
    {
        // Filters in order: transcript markers, intentionally erroneous requests, then anything
        // sent by the host, so the steps see only traffic not from the host; whatever passes is
        // left to the superclass decision.
        if (request.isTranscriptMarker())
        {
            return true;
        }

        if (request.isErrorIntentional())
        {
            return true;
        }

        if (request.isFromHost())
        {
            return true;
        }

        return super.ignoreCommand(request);
    }
}
