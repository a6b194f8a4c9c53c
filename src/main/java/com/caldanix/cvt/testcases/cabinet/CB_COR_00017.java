/*
 * Defines test case CB-COR-00017 on CabinetGroovyHostTestCaseSkeleton rather than the Egm skeleton
 * used by CB-COR-00013 to 00016, with one step GUID, a TestCaseId and no behaviour of its own.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00017 extends CabinetGroovyHostTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID( "{0127f629-b5aa-469d-8ad7-f58e929c4fd1}" );

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00017" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00017(TestCaseDefinition tcd)
    {
        // Only hands the definition to the superclass.
        super(tcd);
    }
}
