/*
 * Declares test case CM-COR-00071: a fixed identifier plus a constructor that forwards the test
 * case definition unchanged to the shared host skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class CM_COR_00071 extends CommunicationsGroovyHostTestCaseSkeleton {

    @SuppressWarnings("unused")
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00071");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00071(final TestCaseDefinition tcd) {

        super(tcd);
    }
}
