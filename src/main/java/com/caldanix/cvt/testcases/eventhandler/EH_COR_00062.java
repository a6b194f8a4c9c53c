/*
 * Declares test case EH-COR-00062; unlike its siblings, the constructor passes its own class
 * object along with the definition to the Groovy EGM skeleton.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class EH_COR_00062 extends EventHandlerGroovyEgmTestCaseSkeleton {

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00062");

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00062(final TestCaseDefinition tcd) {
        super(EH_COR_00062.class, tcd);
    }
}
