package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * This test confirm that the EGM responds correctly to a host that closes comms then leaves, leaving the EGM stuck in
 * commsClosing.
 */
public class CM_COR_00100 extends CommunicationsGroovyEgmTestCaseSkeleton {

    /**
     * Step identifiers. The first two hex digits of each GUID match the step number, 01 and 02.
     */
    public static final GUID STEP_01 = new GUID("{01d11801-30e5-4886-9ec9-c91e267b3e66}");

    public static final GUID STEP_02 = new GUID("{0269b707-171e-43fa-8875-3ad32252b00a}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00100");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00100(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
