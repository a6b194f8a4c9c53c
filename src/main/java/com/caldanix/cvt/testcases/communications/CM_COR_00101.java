package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * This test confirm that the EGM properly responds to a communications block requesting communications to be disabled at the device scope.
 */
public class CM_COR_00101 extends CommunicationsGroovyHostTestCaseSkeleton {

    /**
     * Only the id is declared; no step GUIDs are defined for this host-side case.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00101");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00101(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
