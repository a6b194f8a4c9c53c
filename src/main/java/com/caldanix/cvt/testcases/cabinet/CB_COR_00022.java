/*
 * Defines test case CB-COR-00022 on CabinetGroovyHostTestCaseSkeleton with one step GUID and a
 * TestCaseId, inheriting all behaviour.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Not declared final, unlike CB-COR-00013 to 00021, so it may be subclassed.
 */
public class CB_COR_00022 extends CabinetGroovyHostTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID( "{01dfab61-9840-4380-8c5c-a3ab26c79577}" );

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00022" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00022(TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
