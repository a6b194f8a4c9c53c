/*
 * Declares test case CM-COR-00078, which keeps just its identifier and a constructor passing the
 * test case definition unchanged to the host skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class CM_COR_00078 extends CommunicationsGroovyHostTestCaseSkeleton {

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00078");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00078(final TestCaseDefinition tcd) {

        super(tcd);
    }
}
