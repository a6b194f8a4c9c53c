/*
 * Declares test case CM-COR-00085 and its eight step GUIDs on the Groovy EGM communications
 * skeleton; the class adds no logic of its own, so its behaviour comes from that skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00085 extends CommunicationsGroovyEgmTestCaseSkeleton
{

    /**
     * The first two hex digits of each GUID match its step number, 01 through 08; keep that
     * pattern when adding a step.
     */
    public static final GUID STEP_01 = new GUID("{013c54a0-2ecb-4eb5-9e20-0489a3acd2ab}");
    public static final GUID STEP_02 = new GUID("{02397a63-f74c-4a71-98c5-c0c73860d113}");
    public static final GUID STEP_03 = new GUID("{03d5102b-6528-4861-9dc5-6910159e7350}");
    public static final GUID STEP_04 = new GUID("{044ead32-fb3c-4570-ad27-f9f1e2af1d36}");
    public static final GUID STEP_05 = new GUID("{05ee2f20-4f08-432a-80bd-e51e65f2c9cf}");
    public static final GUID STEP_06 = new GUID("{06a7eb64-4558-4e92-8865-c73fee3f80c8}");
    public static final GUID STEP_07 = new GUID("{0728ee18-b183-409b-b9f7-2ed35478dcab}");
    public static final GUID STEP_08 = new GUID("{08b03288-721a-4812-9539-debae1ea78b5}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00085");

    /**
     * Only forwards the definition; setup and step handling belong to the skeleton.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00085(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

}
