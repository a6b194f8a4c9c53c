package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Defines the MT-COR-00033 test case on MetersGroovyEgmTestCaseSkeleton with a single step GUID.
 * It has no methods of its own.
 */
public class MT_COR_00033
    extends
        MetersGroovyEgmTestCaseSkeleton
{

    /**
     * Public static step GUID, created once when the class is initialised.
     */
    public static final GUID STEP_01 = new GUID("{015b6919-2eb2-416d-ba20-199564485d7a}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00033");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00033(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
