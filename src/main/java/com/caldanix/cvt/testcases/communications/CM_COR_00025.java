/*
 * Defines continuous test case CM-COR-00025, whose only step has an empty message handler, so the
 * step adds no failures or comments. Its one override, ignoreCommand, filters requests flagged as
 * intentional errors before falling back to the superclass rule. As a result, commands
 * deliberately sent malformed, such as those flagged in CM-COR-00018, are reported as ignored by
 * this case.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00025 extends CommunicationsContinuousTestCaseSkeleton {

    //********************************************************************************
    // Test Case Steps
    //********************************************************************************

    public static final GUID STEP_01 = new GUID("{9b27f5c7-920d-49d7-abad-53866d3343fd}"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case TCD Information
    //********************************************************************************

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00025"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case - CONSTRUCTOR
    //********************************************************************************

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00025(final TestCaseDefinition tcd) {
        super(tcd);
    }

    //********************************************************************************
    // Test Case - Methods
    //********************************************************************************

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        // This test runs first. A flagged request returns true, meaning ignore, without consulting
        // the inherited logic at all.
        if (request.isErrorIntentional()) {
            return true;
        }

        // Unflagged requests get whatever the superclass filter decides, unchanged.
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
            // The step GUID is fixed to CM_COR_00025.STEP_01 here rather than passed in, so every
            // instance of this step reports under that identifier.
            super(parent, CM_COR_00025.STEP_01, tcd);
        }

        //********************************************************************************
        // Step - Methods
        //********************************************************************************

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // DO NOTHING FOR THIS TEST
        }
    }
}
