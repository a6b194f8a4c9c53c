/*
 * Defines test case CB-COR-00021 on CabinetGroovyHostTestCaseSkeleton, adding only a step GUID and
 * a TestCaseId.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00021 extends CabinetGroovyHostTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID( "{01f71dfc-820f-4038-8d3b-ef69a7e86947}" );

    /**
     * Created once when the class loads, with text that matches the class name using hyphens.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00021" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00021(TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
