/*
 * Declares test case CM-COR-00036 with its identifier and five step GUIDs, and passes its
 * definition to CommunicationsGroovyEgmTestCaseSkeleton. The class writes no step behaviour in
 * Java, so these constants and the constructor are all it adds.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * <h4>SATS Test Case: CM-COR-00036</h4>
 * <p>
 * The steps of this test case are run by the Groovy test case skeleton.
 * </p>
 */
public class CM_COR_00036 extends CommunicationsGroovyEgmTestCaseSkeleton
{
    // ==============================================================================================
    // = MEMBERS
    // ==============================================================================================

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00036");

    // == TEST STEPS ================================================================================

    public static final GUID STEP_01 = new GUID("{01245330-e3b5-4cb6-0005-d550acc217fc}");
    /**
     * STEP_02 through STEP_05 follow the pattern of STEP_01. Each GUID is a fixed constant, so a
     * step keeps the same identifier from one run to the next.
     */
    public static final GUID STEP_02 = new GUID("{02572e70-bf9b-4ae8-001d-0179c1f6daee}");
    public static final GUID STEP_03 = new GUID("{034a1ce5-cf8d-43ad-00db-5a59d2acd894}");
    public static final GUID STEP_04 = new GUID("{04075fec-c363-4e3a-80e3-a377480c8439}");
    public static final GUID STEP_05 = new GUID("{059ad5e3-8c34-4dc9-00ae-84ddf97db235}");

    // ==============================================================================================
    // = CONSTRUCTORS
    // ==============================================================================================

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00036(final TestCaseDefinition tcd)
    {
        // All construction is delegated to the Groovy skeleton.
        super(tcd);
    }
}
