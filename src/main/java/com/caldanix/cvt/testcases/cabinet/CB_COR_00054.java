/*
 * Declares a cabinet test case that only supplies a fixed identifier on top of its skeleton
 * superclass.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public final class CB_COR_00054 extends CabinetGroovyEgmTestCaseSkeleton {

    /**
     * The only construction work is forwarding the definition to the superclass constructor.
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00054(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00054");

}
