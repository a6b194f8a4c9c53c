/*
 * Declares test case EH-COR-00059, marked @Deprecated, with no logic of its own; the definition is
 * passed unchanged to the Groovy EGM skeleton.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

@Deprecated
public class EH_COR_00059 extends EventHandlerGroovyEgmTestCaseSkeleton {

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00059");

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00059(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
