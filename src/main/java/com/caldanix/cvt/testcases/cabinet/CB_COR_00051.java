/*
 * Declares a cabinet test case whose behavior is inherited entirely from the skeleton superclass.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public final class CB_COR_00051 extends CabinetGroovyEgmTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_COR_00051(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * Public and static, so the case can be named without building an instance.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00051");

}
