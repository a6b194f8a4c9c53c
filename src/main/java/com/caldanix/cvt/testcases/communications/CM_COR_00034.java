/*
 * Checks the error code of g2sAck messages sent by the EGM during a continuous test run. The test
 * case drops transcript markers first. Its one step then narrows the stream to EGM-side g2sAck
 * messages and records failure E-CM-00035, with a comment on the message, when the code is neither
 * G2S_none nor one starting with G2S_MSX. The step keeps no state between messages, so each g2sAck
 * is judged on its own.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * <h4>SATS Test Case: CM-COR-00034</h4>
 */
public class CM_COR_00034 extends CommunicationsContinuousTestCaseSkeleton
{
    // ==============================================================================================
    // = MEMBERS
    // ==============================================================================================

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00034");

    // == TEST STEPS ================================================================================

    public static final GUID STEP_01 = new GUID("{51cb1565-29b1-414d-806a-a42c7fc28703}");

    // ==============================================================================================
    // = CONSTRUCTORS
    // ==============================================================================================

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00034(final TestCaseDefinition tcd)
    {
        // All setup is left to the communications skeleton; this class adds only the marker filter
        // below and the nested step.
        super(tcd);
    }

    // ==============================================================================================
    // = COMMUNICATIONS_CONTINUOUS_TEST_CASE_SKELETON IMPLEMENTATION
    // ==============================================================================================

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request)
    {
        // == BYPASS MESSAGES THAT ARE TRANSCRIPT MARKERS ===========================================

        if (request.isTranscriptMarker()) return true;
        // Markers are answered true before the superclass is asked, so the skeleton's own
        // filtering is applied only to the remaining messages.
        return super.ignoreCommand(request);
    }

    // ==============================================================================================
    // = STEPS
    // ==============================================================================================

    /**
     * Step Name: G2sAckErrorCode<br>
     * Step Description: Verify that the errorCode of a g2sAck sent by the EGM is G2S_none or a G2S_MSX code.<br>
     */
    public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
    {
        // == MEMBERS ===============================================================================
        private static final String TOKEN_ERROR_CODE = "errorCode";

        // == CONSTRUCTOR ===========================================================================

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            // Binds this step to the STEP_01 identifier declared by the enclosing test case.
            super(parent, STEP_01, tcd);
        }

        // == CONTINUOUS_TEST_CASES_STEP IMPLEMENTATION =========================================

        @Override
        public boolean ignoreCommand(final ContinuousTestEngineRequest request)
        {
            // Anything that is not a g2sAck is dropped first, so the checks in processMessage are
            // applied only to g2sAck messages.
            if (!request.isCommand(G2SACKSaveMe.class))
            {
                // == IGNORE ALL NON G2SAckMe MESSAGES ======================================================
                return true;
            }
            // Host-sent acks are skipped because only acknowledgements coming from the EGM are
            // being judged here.
            if (request.isFromHost())
            {
                // == IGNORE MESSAGES THAT ARE SENT FROM THE HOST ===========================================
                return true;
            }
            // Only an EGM-sent g2sAck reaches the parent's filter, which still has the final say
            // on whether it is processed.
            return super.ignoreCommand(request);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // G2S_none is accepted outright; any other code falls through to the prefix test
            // below.
            if (!request.isErrorCode("G2S_none"))
            {
                // A prefix match: G2S_MSX003 passes here, while a code such as G2S_APX001 does not
                // start with G2S_MSX and is reported.
                if (!request.getErrorCode().startsWith("G2S_MSX"))
                {

                    final String INVALID_ERROR_CODE_REQUEST = "The errorCode of '%s' is not valid for a g2sAck.";
                    // Records E-CM-00035 on the message, pairing the errorCode token with the code
                    // actually received.
                    addFailure("E-CM-00035", request, TOKEN_ERROR_CODE, request.getErrorCode());
                    // Attaches a readable note to the same message id, with %s filled by the
                    // offending code, for example The errorCode of 'G2S_APX001' is not valid for a
                    // g2sAck.
                    setComment(request.getMessageId(), INVALID_ERROR_CODE_REQUEST, request.getErrorCode());

                }

            }


        }
    }
}
