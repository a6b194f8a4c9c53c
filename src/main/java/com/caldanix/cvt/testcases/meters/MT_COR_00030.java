/*
 * Defines the MT-COR-00030 test case on MetersGroovyEgmTestCaseSkeleton with one step GUID. It
 * declares no methods, so its behaviour is the base's.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class MT_COR_00030
    extends
        MetersGroovyEgmTestCaseSkeleton
{

    /**
     * Step 01 GUID, a public constant that is created once when the class loads and shared by all
     * instances.
     */
    public static final GUID STEP_01 = new GUID("{01f8cd30-14e5-44bb-89e4-1bdb304d1169}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00030");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00030(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
