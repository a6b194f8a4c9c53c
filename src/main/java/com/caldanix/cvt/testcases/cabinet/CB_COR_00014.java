/*
 * Defines test case CB-COR-00014 as a subclass of CabinetGroovyEgmTestCaseSkeleton holding six
 * step GUIDs and a TestCaseId; any behaviour it has is inherited.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00014 extends CabinetGroovyEgmTestCaseSkeleton
{
    /**
     * Step GUIDs run from STEP_01 to STEP_06, and each is public static final, so other code can
     * read it without an instance.
     */
    public static final GUID STEP_01 = new GUID( "{012a0ee8-23ab-4355-00e0-0cbfbaa95a7a}" );
    public static final GUID STEP_02 = new GUID( "{0204b03a-b25a-486d-0079-0ae679e1373d}" );
    public static final GUID STEP_03 = new GUID( "{03ed3328-98d9-45fd-80ed-6dd498cac479}" );
    public static final GUID STEP_04 = new GUID( "{048d6900-aef4-44d3-0057-93fec55ea202}" );
    public static final GUID STEP_05 = new GUID( "{059422b2-c436-4458-80fe-aaa8e6dae358}" );
    public static final GUID STEP_06 = new GUID( "{060871eb-ab47-4c98-803f-82a6828f8318}" );

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00014" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00014(TestCaseDefinition tcd)
    {
        // The definition goes straight to the superclass, and this class keeps no state of its
        // own.
        super(tcd);
    }
}
