/*
 * Declares a cabinet test case on the host skeleton superclass with one fixed step GUID and an
 * identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_RRS_00002 extends CabinetGroovyHostTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_RRS_00002(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * The only step constant here, created once during class initialization.
     */
    public static final GUID STEP_01 = new GUID("{01826de0-06eb-4bf3-8d95-1e9ef33a2f39}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-RRS-00002");

}
