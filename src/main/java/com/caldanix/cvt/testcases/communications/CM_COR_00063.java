/*
 * Declares the test case ID and seven step GUIDs for a test case run by the Groovy host skeleton.
 * The class adds no logic of its own, so the behaviour of its steps comes from that skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00063 extends CommunicationsGroovyHostTestCaseSkeleton {

    /** The test case's unique ID. */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00063");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00063(final TestCaseDefinition tcd) {
        super(tcd);
    }

    /**
     * Each GUID identifies one step, and its first two hex digits match the step number, 01
     * through 07.
     */
    public static final GUID STEP_01 = new GUID("{011a6f5e-4e12-4d29-8986-3afa9940997f}");
    public static final GUID STEP_02 = new GUID("{025a7fd8-1041-47ea-8992-020a89704e82}");
    public static final GUID STEP_03 = new GUID("{0379110f-cf82-4e4b-9a44-5486527355a9}");
    public static final GUID STEP_04 = new GUID("{045e6d9e-d7b1-4c20-bba6-579797e0e076}");
    public static final GUID STEP_05 = new GUID("{05caad1d-67b4-4c10-813e-e954e455bf4e}");
    public static final GUID STEP_06 = new GUID("{0696acee-cf3f-4c3f-98a6-69dc4d81e4be}");
    public static final GUID STEP_07 = new GUID("{078e8bc6-450e-428a-84ff-d09f75e9231c}");
}
