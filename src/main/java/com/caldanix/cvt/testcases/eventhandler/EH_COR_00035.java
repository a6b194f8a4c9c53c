/*
 * Test case on the host skeleton with only its id and a constructor that hands the definition to
 * the superclass; no step GUIDs.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class EH_COR_00035 extends EventHandlerGroovyHostTestCaseSkeleton {
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00035");

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00035(final TestCaseDefinition tcd) {
        super(tcd);
    }

}
