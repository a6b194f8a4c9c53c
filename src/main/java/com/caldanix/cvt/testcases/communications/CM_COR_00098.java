package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * This test confirm that the EGM properly tracks command id's and limits any gap found in commandIds to 5000. If the host sends
 * the EGM a large gap in the commandIds, the EGM must respond with a commsDisabled event, not accept or verify any valid
 * commandIds. The EGM must then continue to respond with commsDisabled until the host does a comms closing or until the EGM is
 * powered off.
 */
public class CM_COR_00098 extends CommunicationsGroovyHostTestCaseSkeleton {

    /**
     * Step identifiers. The leading digits of each GUID match the step number, including STEP_10,
     * whose GUID starts with 10.
     */
    public static final GUID STEP_01 = new GUID("{0189b896-124f-4487-a6f1-27b37b1c5a91}");

    public static final GUID STEP_02 = new GUID("{02d42977-2d91-49e0-b672-01c918639338}");

    public static final GUID STEP_03 = new GUID("{03a669a0-1061-4a0c-82a7-a2cc0581def3}");

    public static final GUID STEP_04 = new GUID("{04e5b562-3f75-414c-8fcc-16384f8d9379}");

    public static final GUID STEP_05 = new GUID("{05af1aae-5ead-4b86-b47f-f32420a7f56a}");

    public static final GUID STEP_06 = new GUID("{06d0e052-0074-49b7-b291-980a58f0ef02}");

    public static final GUID STEP_07 = new GUID("{07fb228e-d503-441c-85fe-8f1e8d0f2901}");

    public static final GUID STEP_08 = new GUID("{08098030-4483-4438-a5fa-9d634440275b}");

    public static final GUID STEP_09 = new GUID("{095d2b3c-98f8-476d-adb1-be903a53ac42}");

    public static final GUID STEP_10 = new GUID("{108c5f4c-78c3-4dbe-afbf-8dbe95bb249b}");

    /**
     * This case extends the Groovy host skeleton, unlike CM_COR_00099, which shares the same
     * description but uses the EGM skeleton.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00098");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00098(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
