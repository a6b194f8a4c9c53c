package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Whenever a G2S message document is received containing the G2S namespace it must be detectable that it is a G2S message.
 */
public class CM_COR_00019 extends CommunicationsGroovyEgmTestCaseSkeleton {

    //********************************************************************************
    // Test Case Steps
    //********************************************************************************
    public static final GUID STEP_01 = new GUID("{01e7df8d-e0b0-4e05-00fb-a1fa77954ceb}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_02 = new GUID("{02b560f8-6964-4e67-8081-69a2d8cc1efa}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_03 = new GUID("{03b1a17f-fe71-4f9d-80d8-52f0fc185db2}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_04 = new GUID("{04f7ea5e-c8b0-4b95-8040-1adfe8c4805c}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_05 = new GUID("{0528d08d-a88a-4f22-801b-8fce6ef5c477}"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case TCD Information
    //********************************************************************************
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00019"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case - CONSTRUCTOR
    //********************************************************************************
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00019(final TestCaseDefinition tcd) {
        // The constructor only passes the definition to the Groovy skeleton. This class declares
        // ids but no step classes, so none of STEP_01 through STEP_05 is implemented here.
        super(tcd);
    }

}
