package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * This test confirm that the EGM properly responds to a communications block requesting communications to be disabled at the device scope of type 'device' with a non-zero value.
 */
public final class CM_COR_00102 extends CommunicationsGroovyHostTestCaseSkeleton {

    /**
     * The class is final, unlike its siblings, and declares only the test case id.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00102");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00102(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
