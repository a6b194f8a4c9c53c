/*
 * Declares a cabinet test case on the host skeleton superclass that supplies only a fixed
 * identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class CB_MRS_00012 extends CabinetGroovyHostTestCaseSkeleton {

    /**
     * The definition goes straight to the superclass; nothing else is stored.
     */
    @ClassUtil.NewInstanceConstructor
    public CB_MRS_00012(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-MRS-00012");


}
