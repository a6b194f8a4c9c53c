/*
 * Declares test case EH-COR-00065 on the event handler Groovy host skeleton rather than the EGM
 * one, with a public STEP_01 GUID and a constructor that only forwards the definition.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00065 extends EventHandlerGroovyHostTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01f9391e-a520-436a-a04f-8f0ce18e8a45}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00065");

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00065(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
