/*
 * Declares test case CM-COR-00037 with its identifier and seven step GUIDs, and passes its
 * definition to CommunicationsGroovyEgmTestCaseSkeleton. Apart from these constants and the
 * constructor, the class defines no behaviour of its own.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * <h4>SATS Test Case: CM-COR-00037</h4>
 * <p>
 * The steps of this test case are run by the Groovy test case skeleton.
 * </p>
 */
public class CM_COR_00037 extends CommunicationsGroovyEgmTestCaseSkeleton
{
    // ==============================================================================================
    // = MEMBERS
    // ==============================================================================================

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00037");

    // == TEST STEPS ================================================================================

    public static final GUID STEP_01 = new GUID("{01fa3c50-1d49-4e59-00d4-4f692540e225}");
    /**
     * STEP_02 to STEP_07 continue the numbered series begun by STEP_01. Each is a fixed public
     * constant, so code outside this class can name a step by it.
     */
    public static final GUID STEP_02 = new GUID("{02246283-bb13-43b4-80a0-a4d2ca1cf403}");
    public static final GUID STEP_03 = new GUID("{030ff21f-a746-48fc-8025-cd30dbb9ea5f}");
    public static final GUID STEP_04 = new GUID("{04a6293e-fea5-4068-00f8-b87f6d0961ac}");
    public static final GUID STEP_05 = new GUID("{056cf55b-9bde-4fce-8013-0db717755b7d}");
    public static final GUID STEP_06 = new GUID("{06c9a5f4-ab1e-4f48-00ea-61bcb8bd6d17}");
    public static final GUID STEP_07 = new GUID("{07ddaa3b-0b84-4d01-0019-04e347837842}");

    // ==============================================================================================
    // = CONSTRUCTORS
    // ==============================================================================================

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00037(final TestCaseDefinition tcd)
    {
        // The definition is handed straight to the Groovy skeleton; nothing else is set up here.
        super(tcd);
    }
}
