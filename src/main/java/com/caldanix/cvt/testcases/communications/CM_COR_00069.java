/*
 * Declares test case CM-COR-00069 on the CommunicationsGroovyHostTestCaseSkeleton base. The class
 * adds no behaviour of its own and exposes ten public step GUID constants that nothing in the
 * class itself reads.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00069 extends CommunicationsGroovyHostTestCaseSkeleton {

    /**
     * Each step constant is static and final, so one GUID instance per step is built when the
     * class loads and is shared by every reader.
     */
    public  static final GUID STEP_01 = new GUID("{01a618f6-b225-4e5a-990d-3a17ad684a8c}");
    public  static final GUID STEP_02 = new GUID("{02d6cd8b-af06-457c-8071-a607c4fda2e8}");
    public  static final GUID STEP_03 = new GUID("{03a16804-d88a-4f24-ae1c-4968066e6dff}");
    public  static final GUID STEP_04 = new GUID("{04f7443e-8cc3-4f4c-91fe-846f469ca25c}");
    public  static final GUID STEP_05 = new GUID("{053d2a33-9554-4a01-b606-50378a8ab0ab}");
    public  static final GUID STEP_06 = new GUID("{061d36ba-0cc9-4f81-9135-994bf8206ef8}");
    public  static final GUID STEP_07 = new GUID("{07db5d85-e204-4370-87bc-369c49f2fb28}");
    public  static final GUID STEP_08 = new GUID("{0846e839-c36b-4a7d-9794-f356a173a446}");
    public  static final GUID STEP_09 = new GUID("{090d03ab-31dd-49fa-9100-cdf38b592577}");
    public  static final GUID STEP_10 = new GUID("{1072f21a-4e57-4027-addc-8bef4b46d60d}");

    @SuppressWarnings("unused")
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00069");

    /**
     * The constructor only hands the test case definition to the skeleton, so all setup comes from
     * the parent.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00069(final TestCaseDefinition tcd) {

        super(tcd);
    }
}
