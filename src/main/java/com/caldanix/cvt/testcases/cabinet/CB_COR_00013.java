/*
 * Defines test case CB-COR-00013 as a subclass of CabinetGroovyEgmTestCaseSkeleton that adds only
 * constants, five step GUIDs and a TestCaseId, and inherits all behaviour.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00013 extends CabinetGroovyEgmTestCaseSkeleton
{
    /**
     * Each STEP constant is a public static final GUID, built once when the class loads and shared
     * by every instance.
     */
    public static final GUID STEP_01 = new GUID( "{01fcc01d-b7cc-4a8d-0098-cbf0c314427c}" );
    public static final GUID STEP_02 = new GUID( "{026b7bf8-1869-4d9c-800c-e7413c4885ec}" );
    public static final GUID STEP_03 = new GUID( "{03e454f3-10f8-479f-80ca-302edcf298aa}" );
    public static final GUID STEP_04 = new GUID( "{04387cd3-87bd-41c6-80ff-e2909b22eb81}" );
    public static final GUID STEP_05 = new GUID( "{059f75e6-0a27-4596-001d-8f2296cde4e1}" );

    /**
     * The id text is the class name with hyphens in place of underscores.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00013" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00013(TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
