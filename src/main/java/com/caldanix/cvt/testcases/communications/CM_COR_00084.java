/*
 * Declares test case CM-COR-00084 and its ten step GUIDs on the Groovy EGM communications
 * skeleton; the class adds no logic of its own, so its behaviour comes from that skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00084 extends CommunicationsGroovyEgmTestCaseSkeleton
{

    /**
     * The first two hex digits of each GUID match its step number, 01 through 10, so STEP_10
     * starts with 10; keep that pattern when adding a step.
     */
    public static final GUID STEP_01 = new GUID("{01d38ab0-3fb5-4bd2-9c5e-8569c8a98cd0}");
    public static final GUID STEP_02 = new GUID("{022ca298-e983-43ad-8048-d6b0c176a7c4}");
    public static final GUID STEP_03 = new GUID("{0354a527-3b05-4723-81ee-84091b3e49a3}");
    public static final GUID STEP_04 = new GUID("{04bc8415-586e-4676-a1d2-f22290ffc9b0}");
    public static final GUID STEP_05 = new GUID("{05d22212-7c2a-4866-8444-c380fc88b105}");
    public static final GUID STEP_06 = new GUID("{06388446-165d-48fe-8845-a2fa6dbfba3a}");
    public static final GUID STEP_07 = new GUID("{07d2d23f-4390-4aec-9847-5958d51b16d2}");
    public static final GUID STEP_08 = new GUID("{089d661a-e1aa-45e8-8d00-c2412a03c485}");
    public static final GUID STEP_09 = new GUID("{09711631-fc3b-4e50-9f1d-9ce52588acff}");
    public static final GUID STEP_10 = new GUID("{10aad306-6ef3-4214-a3c9-dcf7c1372f16}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00084");

    /**
     * Only forwards the definition; setup and step handling belong to the skeleton.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00084(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

}
