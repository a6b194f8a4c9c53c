/*
 * Declares test case EH-COR-00048, marked @Deprecated, on the event handler Groovy EGM skeleton
 * with a public STEP_08 GUID; the constructor just passes the definition to the superclass.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

@Deprecated
public class EH_COR_00048 extends EventHandlerGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_08 = new GUID("{087d2d66-dcb7-4b47-ba38-44a075d16813}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00048");

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00048(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
