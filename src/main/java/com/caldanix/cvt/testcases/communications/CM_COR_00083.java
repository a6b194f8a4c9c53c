/*
 * Declares test case CM-COR-00083 and its ten step GUIDs on the Groovy EGM communications
 * skeleton; the class adds no logic of its own, so its behaviour comes from that skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00083 extends CommunicationsGroovyEgmTestCaseSkeleton
{
    /**
     * The first two hex digits of each GUID match its step number, 01 through 10, so STEP_10
     * starts with 10; keep that pattern when adding a step.
     */
    public static final GUID STEP_01 = new GUID("{0163e601-b952-4795-8777-b4db12ffea92}");
    public static final GUID STEP_02 = new GUID("{02d2bdfc-41af-4a05-8b94-14d0616bfc3c}");
    public static final GUID STEP_03 = new GUID("{03a10dac-4770-4748-9bfc-f8382bf2760b}");
    public static final GUID STEP_04 = new GUID("{0407fef1-8f33-4e72-91dc-a91123e70409}");
    public static final GUID STEP_05 = new GUID("{05d29300-afb1-47d9-9bdb-03074f1be277}");
    public static final GUID STEP_06 = new GUID("{06ed7089-9333-4848-b25d-34a113c5fa7d}");
    public static final GUID STEP_07 = new GUID("{07fd5248-06f5-4dd4-a139-685496414403}");
    public static final GUID STEP_08 = new GUID("{08e1e162-fcd8-471d-be16-50ccc1eefefc}");
    public static final GUID STEP_09 = new GUID("{098c75f7-74af-483e-99af-1f23dc5cce0e}");
    public static final GUID STEP_10 = new GUID("{10c9951a-0cb6-4d31-bee1-d2db31975b1d}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00083");

    /**
     * Only forwards the definition; setup and step handling belong to the skeleton.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00083(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

}
