/*
 * Declares a test case that adds only identifiers to the communications Groovy EGM skeleton: seven
 * step GUIDs and its test case ID. The single constructor passes the definition to the parent,
 * which supplies the behaviour.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00104
    extends CommunicationsGroovyEgmTestCaseSkeleton
{
    /**
     * The step GUIDs are fixed literals numbered in order, their leading hex pairs running from 01
     * for step one to 07 for step seven.
     */
    public static final GUID STEP_01 = new GUID( "{01c01b31-fc33-422f-aed8-5e25e9c68940}" );
    public static final GUID STEP_02 = new GUID( "{025d7fcc-c2f6-4cac-be1d-fab992d02ff8}" );
    public static final GUID STEP_03 = new GUID( "{03801c07-78b7-4417-9e0b-dc2009825a6f}" );
    public static final GUID STEP_04 = new GUID( "{0492156b-6ff2-4350-8cbf-1c4fda52b168}" );
    public static final GUID STEP_05 = new GUID( "{0534a3c6-5f58-4194-a810-08b9be9fbbd7}" );
    public static final GUID STEP_06 = new GUID( "{06534106-a59a-49d1-a994-5391166ff0e5}" );
    public static final GUID STEP_07 = new GUID( "{0798e13a-c925-497e-bf65-bf00b52ab05c}" );

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CM-COR-00104" );

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00104(
        final TestCaseDefinition tcd )
    {
        super(
            tcd );
    }
}
