/*
 * Declares test case CM-COR-00080 on the CommunicationsGroovyEgmTestCaseSkeleton base with a
 * single step GUID.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * The suppression is placed on the class, so it covers both public constants.
 */
@SuppressWarnings("unused")
public class CM_COR_00080 extends CommunicationsGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01329bbb-ce4a-4aa0-8e98-db4ce2f1949c}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00080");

    /**
     * The constructor only forwards the definition to the skeleton.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00080(final TestCaseDefinition tcd) {

        super(tcd);
    }
}
