/*
 * Declares a cabinet test case on the host skeleton superclass with one fixed step GUID and its
 * identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CB_MRS_00009 extends CabinetGroovyHostTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_MRS_00009(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * A single public step constant, built once during class initialization and shared by every
     * instance.
     */
    public static final GUID STEP_01 = new GUID("{0177af0f-3964-490b-879d-94caa5675c3f}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-MRS-00009");


}
