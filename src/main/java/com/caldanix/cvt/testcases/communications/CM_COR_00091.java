/*
 * Declares test case CM-COR-00091 and its five step identifiers; all behaviour comes from
 * CommunicationsGroovyEgmTestCaseSkeleton, which receives the test case definition through the
 * constructor.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00091 extends CommunicationsGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01de0861-f37d-45ea-9e81-5d75e9832623}");
    public static final GUID STEP_02 = new GUID("{02516751-c5b3-473c-8dd5-03a823002605}");
    public static final GUID STEP_03 = new GUID("{03d0f1a8-0e63-4613-b95e-1d294926d891}");
    public static final GUID STEP_04 = new GUID("{049411cc-1fe9-47a0-b79b-a5f693dfaa5f}");
    public static final GUID STEP_05 = new GUID("{05083026-478f-4b44-90ce-89e2b4908300}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00091");

    /**
     * Used for instantiation by reflection and only passes the definition to the parent.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00091(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
