/*
 * Declares test case EH-COR-00047 on the event handler Groovy EGM skeleton and exposes a public
 * STEP_01 GUID; the constructor only forwards the definition to the superclass.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class EH_COR_00047 extends EventHandlerGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01d91d45-b754-4ca1-8615-3f5265a3b1d1}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00047");

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00047(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
