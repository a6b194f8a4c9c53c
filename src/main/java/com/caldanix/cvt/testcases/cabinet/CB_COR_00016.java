/*
 * Defines test case CB-COR-00016 on CabinetGroovyEgmTestCaseSkeleton with a single step GUID and a
 * TestCaseId, and adds no behaviour.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00016 extends CabinetGroovyEgmTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID( "{01c3bc9e-4051-4d6d-8001-f6ef204b46b6}" );

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00016" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00016(TestCaseDefinition tcd)
    {
        // All setup from the definition happens in the superclass constructor.
        super(tcd);
    }
}
