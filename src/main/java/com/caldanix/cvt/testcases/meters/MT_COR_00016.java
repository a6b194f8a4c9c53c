/*
 * Defines the MT-COR-00016 test case on MetersGroovyHostTestCaseSkeleton. The class is final and
 * adds only a step GUID and its identifier to what the base provides.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class MT_COR_00016
    extends
        MetersGroovyHostTestCaseSkeleton
{

    /**
     * Single step GUID for this case, created at class initialisation and never reassigned.
     */
    public static final GUID STEP_01 = new GUID("{016c7d8f-b9b8-4d6a-aaf7-e034ef749a10}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00016");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00016(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
