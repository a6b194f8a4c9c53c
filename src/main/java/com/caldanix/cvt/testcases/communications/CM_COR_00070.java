/*
 * Declares test case CM-COR-00070, marked deprecated, which only pairs its identifier with the
 * host skeleton base and passes the definition straight through its constructor.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

@Deprecated
//    DEPRECATED
public class CM_COR_00070 extends CommunicationsGroovyHostTestCaseSkeleton {

    @SuppressWarnings("unused")
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00070");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00070(final TestCaseDefinition tcd) {

        super(tcd);
    }
}
