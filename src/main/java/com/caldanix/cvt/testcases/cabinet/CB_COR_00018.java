/*
 * Defines test case CB-COR-00018 on CabinetGroovyHostTestCaseSkeleton with one step GUID and a
 * TestCaseId; behaviour is inherited.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00018 extends CabinetGroovyHostTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID( "{01f791d6-0056-41b7-84a5-f88f4707d7fa}" );

    /**
     * The id text mirrors the class name, with hyphens in place of underscores.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00018" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00018(TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
