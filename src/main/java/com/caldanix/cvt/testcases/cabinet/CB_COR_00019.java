/*
 * Defines test case CB-COR-00019 as a final CabinetGroovyHostTestCaseSkeleton subclass carrying
 * one step GUID and a TestCaseId.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00019 extends CabinetGroovyHostTestCaseSkeleton
{
    /**
     * A public static final GUID, fixed when the class loads and readable without an instance.
     */
    public static final GUID STEP_01 = new GUID( "{0187d29d-6b99-41d4-9cbd-7c93fe901d94}" );

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00019" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00019(TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
