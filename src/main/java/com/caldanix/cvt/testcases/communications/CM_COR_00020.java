package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * A message received from the EGM that does not specify the G2S namespace is invalid and shall be ignored.
 */
public class CM_COR_00020 extends CommunicationsGroovyEgmTestCaseSkeleton {

    //********************************************************************************
    // Test Case Steps
    //********************************************************************************
    public static final GUID STEP_01 = new GUID("{01e8a673-7a9e-4b30-80b3-cee50b795191}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_02 = new GUID("{0241ea3a-721c-4b70-0055-a192b3b883f1}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_03 = new GUID("{03abfea2-518c-404d-806c-a8b614748bf7}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_04 = new GUID("{04d9e73e-4ba8-4d68-80f0-d81408260e72}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_05 = new GUID("{05c7286e-dd1a-4505-00f3-b8c07a8ab8f6}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_06 = new GUID("{06e984c6-224c-40ab-80d2-7063faf9233c}"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case TCD Information
    //********************************************************************************
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00020"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case - CONSTRUCTOR
    //********************************************************************************
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00020(final TestCaseDefinition tcd) {
        // Only the ids and this constructor live here. No step classes are declared, so the six
        // steps get their behavior from CommunicationsGroovyEgmTestCaseSkeleton, not from this
        // file.
        super(tcd);
    }

}
