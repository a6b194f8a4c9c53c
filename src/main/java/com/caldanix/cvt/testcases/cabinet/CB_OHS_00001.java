/*
 * Declares a cabinet test case on the host skeleton superclass, exposing one step GUID and its
 * identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_OHS_00001 extends CabinetGroovyHostTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_OHS_00001(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * A single public step constant, built once and shared by every instance.
     */
    public static final GUID STEP_01 = new GUID("{01bfb1f4-d58c-4546-96bf-c3d49d7097f0}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-OHS-00001");

}
