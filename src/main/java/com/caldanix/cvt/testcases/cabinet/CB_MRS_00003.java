/*
 * Declares a cabinet test case on the host skeleton superclass with one fixed step GUID and an
 * identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_MRS_00003 extends CabinetGroovyHostTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_MRS_00003(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * A single public step constant, built once when the class initializes.
     */
    public static final GUID STEP_01 = new GUID("{012c67c5-59d9-4dfd-a9e9-e35f5d0f8b63}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-MRS-00003");

}
