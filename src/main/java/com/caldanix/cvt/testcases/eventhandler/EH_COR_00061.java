/*
 * Declares test case EH-COR-00061 on the event handler Groovy EGM skeleton with a public STEP_08
 * GUID; its constructor only passes the test case definition to the superclass.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00061 extends EventHandlerGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_08 = new GUID("{08409b46-3499-4704-9db6-a2adce7c8de8}");
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00061");

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00061(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
