/*
 * Declares a cabinet test case with no overrides; the skeleton superclass supplies all behavior.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public final class CB_COR_00053 extends CabinetGroovyEgmTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_COR_00053(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * Created during class initialization and shared by every instance of this case.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00053");

}
