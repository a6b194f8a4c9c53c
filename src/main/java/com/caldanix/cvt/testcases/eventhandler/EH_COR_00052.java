/*
 * Declares test case EH-COR-00052 on the event handler Groovy EGM skeleton, whose constructor
 * receives the test case definition with nothing added.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class EH_COR_00052 extends EventHandlerGroovyEgmTestCaseSkeleton {

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00052");

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00052(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
