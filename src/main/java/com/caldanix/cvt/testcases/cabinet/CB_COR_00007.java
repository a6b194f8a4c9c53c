package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Cabinet test case CB-COR-00007, adding only its TestCaseId and the TestCaseDefinition
 * constructor the factory invokes reflectively.
 */
public class CB_COR_00007 extends CabinetGroovyEgmTestCaseSkeleton {

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00007");

    @ClassUtil.NewInstanceConstructor
    public CB_COR_00007(final TestCaseDefinition tcd) {
        super(tcd);
    }

}
