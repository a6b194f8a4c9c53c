/*
 * Declares test case CM-COR-00082 and its eight step GUIDs on the Groovy EGM communications
 * skeleton; the class adds no logic of its own, so its behaviour comes from that skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00082 extends CommunicationsGroovyEgmTestCaseSkeleton
{
    /**
     * The first two hex digits of each GUID match its step number, 01 through 08; keep that
     * pattern when adding a step.
     */
    public static final GUID STEP_01 = new GUID("{01f6e1d3-aa56-4732-92dc-daed26bf864b}");
    public static final GUID STEP_02 = new GUID("{0293fbdf-1820-4f0c-97b9-55c1b5f348a7}");
    public static final GUID STEP_03 = new GUID("{03e6d7be-f084-4b61-8f9d-e0397121d447}");
    public static final GUID STEP_04 = new GUID("{04f6913c-77c2-4b92-8f22-c6cde772a2d2}");
    public static final GUID STEP_05 = new GUID("{057e5b19-5212-41d2-b187-eb3cb5a9385e}");
    public static final GUID STEP_06 = new GUID("{06a4b13c-e4ba-4288-bff4-00233dacce75}");
    public static final GUID STEP_07 = new GUID("{0724c9ac-ca05-40cf-abe8-8714f401e7cc}");
    public static final GUID STEP_08 = new GUID("{08172d48-7950-4280-a767-a00c850fe20d}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00082");

    /**
     * Only forwards the definition; setup and step handling belong to the skeleton.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00082(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

}
