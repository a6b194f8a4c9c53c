package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Extends the Groovy EGM skeleton rather than the host one. Its behaviour comes from there, and
 * this class only adds identifiers.
 */
public class CM_COR_00079 extends CommunicationsGroovyEgmTestCaseSkeleton {

    /**
     * Step GUIDs for steps 1 to 5. Each value begins with its two-digit step number.
     */
    public static final GUID STEP_01 = new GUID("{012b93e4-8ebd-4bcf-a046-2a969b415904}");
    public static final GUID STEP_02 = new GUID("{0213876b-a4b9-4d97-94cf-3ddfb1a1b8ae}");
    public static final GUID STEP_03 =
            new GUID("{03f9aa7e-af0d-42b0-b355-cb9dd9925515}"); // 1.  This step should not generate any events but if the EGM does your EGM CVT Hook must override getEgmStepShouldSendFault() to return true. 2.  Note the device and messageIds are 1.
    public static final GUID STEP_04 = new GUID("{041f8b14-2587-4abc-94a5-f3a674aa8f09}");
    public static final GUID STEP_05 = new GUID("{051dfe38-aa76-4b51-b3a8-85fd62633f28}");

    @SuppressWarnings("unused")
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00079");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00079(final TestCaseDefinition tcd) {

        super(tcd);
    }
}
