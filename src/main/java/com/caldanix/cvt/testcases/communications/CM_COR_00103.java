/*
 * Declares a test case that adds only identifiers to the communications Groovy EGM skeleton: four
 * step GUIDs and its test case ID, with a constructor that hands the definition to the parent
 * unchanged.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00103
    extends CommunicationsGroovyEgmTestCaseSkeleton
{
    /**
     * Each step GUID is a fixed literal whose leading hex pair matches its step number, from 01 to
     * 04.
     */
    public static final GUID STEP_01 = new GUID( "{01c13194-401b-4816-9a4b-2f21cd7467af}" );
    public static final GUID STEP_02 = new GUID( "{02414064-23d8-40ae-87ff-48c58272afe4}" );
    public static final GUID STEP_03 = new GUID( "{035cfb8d-f2cc-4dfc-be7c-4aa8cc51adb0}" );
    public static final GUID STEP_04 = new GUID( "{046d7578-4e2a-4b82-a768-82712b835da4}" );

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CM-COR-00103" );

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00103(
        final TestCaseDefinition tcd )
    {
        super(
            tcd );
    }
}
