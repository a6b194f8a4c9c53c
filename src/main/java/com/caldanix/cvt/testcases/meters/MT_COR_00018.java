/*
 * Defines the MT-COR-00018 test case on MetersGroovyHostTestCaseSkeleton. Being final, it cannot
 * be subclassed, and it only adds a step GUID and its identifier.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class MT_COR_00018
    extends
        MetersGroovyHostTestCaseSkeleton
{

    /**
     * Step 01 GUID, a public constant that is created once when the class loads.
     */
    public static final GUID STEP_01 = new GUID("{01af3343-b6bb-467c-abc9-a8c88ff4ba2d}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00018");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00018(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
