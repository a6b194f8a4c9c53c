/*
 * Defines the MT-COR-00036 test case on MetersGroovyEgmTestCaseSkeleton with two step GUIDs, named
 * STEP_02 and STEP_03. It declares no methods, so the base does all the work.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class MT_COR_00036
    extends
        MetersGroovyEgmTestCaseSkeleton
{

    /**
     * Both GUIDs are public static constants, created once at class initialisation and shared by
     * every instance.
     */
    public static final GUID STEP_02 = new GUID("{0211c310-e864-4c71-b143-13ca55c39135}");

    public static final GUID STEP_03 = new GUID("{03ddc728-dd3b-475f-acd8-efc8d5030bdb}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00036");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00036(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
