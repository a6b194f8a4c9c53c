/*
 * Defines continuous test case CM-COR-00024 with one step whose message handler does nothing, so
 * the step itself records no findings. The case overrides ignoreCommand: requests flagged as
 * intentional errors are reported as ignored, and all other requests are judged by the inherited
 * rule. That flag matches the one the CM-COR-00018 steps set through setErrorIntentional(true) on
 * their deliberately altered keepAlive commands.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00024 extends CommunicationsContinuousTestCaseSkeleton {

    //********************************************************************************
    // Test Case Steps
    //********************************************************************************

    public static final GUID STEP_01 = new GUID("{afe75f3f-903c-4d6e-b880-abb7039f3c0b}"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case TCD Information
    //********************************************************************************

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00024"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case - CONSTRUCTOR
    //********************************************************************************

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00024(final TestCaseDefinition tcd) {
        super(tcd);
    }

    //********************************************************************************
    // Test Case - Methods
    //********************************************************************************

    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        // Checked before delegating, so a request flagged as an intentional error is ignored even
        // when the inherited rule would accept it. Returning true means ignore.
        if (request.isErrorIntentional()) {
            return true;
        }

        // A request without the intentional-error flag keeps exactly the superclass decision.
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
            // Ties this step to STEP_01 of this case. The step's identity comes from the
            // outer-class constant, not from the constructor arguments.
            super(parent, CM_COR_00024.STEP_01, tcd);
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
