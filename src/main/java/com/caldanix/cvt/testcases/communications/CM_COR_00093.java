/*
 * Declares a deprecated test case that holds only its identifiers, seven step GUIDs and a test
 * case id, and leaves all behaviour to the Groovy EGM skeleton it extends.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * This test confirm that the EGM only allows one communications session to be established at a time.
 */
@Deprecated
public class CM_COR_00093 extends CommunicationsGroovyEgmTestCaseSkeleton {

    /**
     * One identifier per step; the first two hex digits of each GUID match its step number.
     */
    public static final GUID STEP_01 = new GUID("{01dfd8c6-8978-414f-9592-a79afccc3b76}");
    public static final GUID STEP_02 = new GUID("{024b269a-cb82-43ca-ab82-ea9b7cdc439d}");
    public static final GUID STEP_03 = new GUID("{03e67a9d-d038-4cb6-a58a-28358d54dcb5}");
    public static final GUID STEP_04 = new GUID("{0412ba90-5963-4023-b74f-968de578d9aa}");
    public static final GUID STEP_05 = new GUID("{057f0019-573a-42e7-a90d-41d13d3f009f}");
    public static final GUID STEP_06 = new GUID("{06f78896-5f06-4dcd-93d9-7de203e07b9e}");
    public static final GUID STEP_07 = new GUID("{079c5201-c6a8-44d7-95fc-69e62236df64}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00093");

    /**
     * Marked for ClassUtil's new-instance construction; the definition is passed unchanged to the
     * skeleton.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00093(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
