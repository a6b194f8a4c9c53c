/*
 * Defines test case CB-COR-00015 on CabinetGroovyEgmTestCaseSkeleton with three step GUIDs and a
 * TestCaseId; all behaviour is inherited.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00015 extends CabinetGroovyEgmTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID( "{01517aa6-171b-4170-007e-568e74a38fd6}" );
    public static final GUID STEP_02 = new GUID( "{02dbe52d-ae28-4926-0097-b59d6e8a7477}" );
    public static final GUID STEP_03 = new GUID( "{03761115-cce7-46a0-8063-c7a3d4751de1}" );

    /**
     * The id string matches the class name with hyphens for underscores.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00015" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00015(TestCaseDefinition tcd)
    {
        // Only forwards the definition; the class adds no instance state.
        super(tcd);
    }
}
