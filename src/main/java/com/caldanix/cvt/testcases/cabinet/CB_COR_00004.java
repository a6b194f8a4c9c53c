/*
 * Cabinet test case CB-COR-00004, the largest of these cabinet definitions, fixing ten step GUIDs,
 * STEP_01 to STEP_10, alongside its TestCaseId; the test behaviour itself lives in
 * CabinetGroovyEgmTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CB_COR_00004 extends CabinetGroovyEgmTestCaseSkeleton {

    /**
     * The step constants are static and final, so every instance of this test case shares the same
     * identifiers.
     */
    public static final GUID STEP_01 = new GUID("{20dbe466-542a-4340-00c4-41b1902afd3c}");
    public static final GUID STEP_02 = new GUID("{ec655015-18d2-487a-00f5-cede6a34cc5c}");
    public static final GUID STEP_03 = new GUID("{96da3fe3-4f38-4b96-006b-bb0a1da42748}");
    public static final GUID STEP_04 = new GUID("{15fd1db2-a163-42bf-8ce1-f8d2f0b86b38}");
    public static final GUID STEP_05 = new GUID("{1f8fd8f7-0856-4efc-003b-993d94d7b01b}");
    public static final GUID STEP_06 = new GUID("{87f451d2-4af7-4e43-bc7b-55c187e02f77}");
    public static final GUID STEP_07 = new GUID("{f0248912-d420-460f-8079-5f72aed6c516}");
    public static final GUID STEP_08 = new GUID("{969425fe-05e6-4a89-004e-1c5050faac63}");
    public static final GUID STEP_09 = new GUID("{af3fc493-e9e8-45ed-00d2-e85eb10def9f}");
    public static final GUID STEP_10 = new GUID("{08f2f36a-2a2a-485f-b225-47a62f141f30}");
    
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00004");

    /**
     * Simply hands the definition to the skeleton; TestCaseFactoryImpl reaches this constructor
     * reflectively by its single TestCaseDefinition parameter.
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00004(final TestCaseDefinition tcd) {
        super(tcd);
    }

}
