/*
 * Declares the final test case CM-COR-00075, which holds just its identifier and a constructor
 * that hands the definition unchanged to the host skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public final class CM_COR_00075 extends CommunicationsGroovyHostTestCaseSkeleton {

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00075");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00075(final TestCaseDefinition tcd) {

        super(tcd);
    }
}
