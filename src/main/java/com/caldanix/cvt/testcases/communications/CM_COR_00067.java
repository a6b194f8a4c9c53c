/*
 * Declares the test case ID and six step GUIDs for a test case run by the Groovy host skeleton;
 * the class adds no behaviour of its own.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00067 extends CommunicationsGroovyHostTestCaseSkeleton {

    /** The test case's unique ID. */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00067");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00067(final TestCaseDefinition tcd) {
        super(tcd);
    }

    public static final GUID STEP_01 = new GUID("{018c1a33-d585-42a1-9bf4-2cab86ad2d5f}");
    public static final GUID STEP_02 = new GUID("{0214ff84-7b58-47f7-96dd-95ad1288f771}");
    public static final GUID STEP_03 = new GUID("{03e4e2dc-77ce-4d5c-a79d-0da798a9d2f5}");
    /**
     * CM_COR_00062 Step02 searches message content for this GUID and ignores any message tagged
     * with this step.
     */
    public static final GUID STEP_04 = new GUID("{0412864f-428b-400b-bb37-f9a747dd1949}");
    public static final GUID STEP_05 = new GUID("{05746201-48a2-42b0-a265-1da5334a6ded}");
    public static final GUID STEP_06 = new GUID("{06087e16-351e-4f14-865f-d2d1134e1329}");
}
