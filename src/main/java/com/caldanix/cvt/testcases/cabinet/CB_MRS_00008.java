/*
 * Declares a host-side cabinet test case with no logic of its own beyond a fixed identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Because of this annotation, the compiler warns wherever other code refers to this class.
 */
@Deprecated
public class CB_MRS_00008 extends CabinetGroovyHostTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_MRS_00008(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-MRS-00008");

}
