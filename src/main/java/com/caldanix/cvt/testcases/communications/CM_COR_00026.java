/*
 * Defines continuous test case CM-COR-00026, which checks that each observed message carries a
 * host identifier greater than zero. Two filters apply. The case-level ignoreCommand drops
 * requests flagged as intentional errors and transcript markers before using the inherited rule.
 * The single step also skips any request whose associated command is flagged as an intentional
 * error. A remaining request whose hostId is zero is recorded as failure E-CM-00004 and annotated
 * with a comment keyed by its message id.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00026 extends CommunicationsContinuousTestCaseSkeleton {

    //********************************************************************************
    // Test Case Steps
    //********************************************************************************

    public static final GUID STEP_01 = new GUID("{936a4dda-647d-492f-9289-822d2afeaf9d}"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case TCD Information
    //********************************************************************************

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00026"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case - CONSTRUCTOR
    //********************************************************************************

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00026(final TestCaseDefinition tcd) {
        super(tcd);
    }

    //********************************************************************************
    // Test Case - Methods
    //********************************************************************************

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        // The intentional-error check comes first, so flagged requests are ignored regardless of
        // the later checks.
        if (request.isErrorIntentional()) {
            return true;
        }

        // If the message is a transcript marker, ignore it.  We're testing the hostId greater than zero, not G2S message type.
        if (request.isTranscriptMarker()) {
            // Transcript markers are ignored outright, since this case judges only the hostId
            // value.
            return true;
        }

        // Anything neither flagged nor a marker is left to the superclass filter.
        return super.ignoreCommand(request);
    }

    //********************************************************************************
    // Test Case - Static inner classes
    //********************************************************************************

    public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {

        //********************************************************************************
        // Step - CONSTRUCTOR
        //********************************************************************************
        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            // Binds this step to CM_COR_00026.STEP_01, so failures and comments it adds are
            // reported under that step.
            super(parent, CM_COR_00026.STEP_01, tcd);
        }

        //********************************************************************************
        // Step - Methods
        //********************************************************************************

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // The null check must come first because a transcriptable message may have no
            // associated command. The flag is read from that command rather than from the request,
            // so the skip applies even when ignoreCommand let the request through.
            if (request.getTranscriptableMessage().getAssociatedCommand() != null && request.getTranscriptableMessage().getAssociatedCommand().isErrorIntentional()) {
                return;
            }

            // Zero is the only failing value tested: hostId 0 adds a failure, while 1 or 99 passes
            // silently.
            if (request.getHostId().isZero()) {
                // Records code E-CM-00004 against the hostId field, carrying the offending value.
                this.addFailure("E-CM-00004", request, "hostId", request.getHostId());
                // Attaches the explanation to this message's id so the failure can be traced to
                // it; the %s receives the hostId.
                this.setComment(request.getMessageId(), "The hostId %s is not greater than zero.", request.getHostId());
            }
        }
    }
}
