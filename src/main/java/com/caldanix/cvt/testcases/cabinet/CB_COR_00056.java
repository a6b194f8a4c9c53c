/*
 * Declares a cabinet test case with no logic of its own beyond its fixed identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public final class CB_COR_00056 extends CabinetGroovyEgmTestCaseSkeleton {

    /**
     * The definition goes straight to the superclass; nothing else is stored or checked here.
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00056(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00056");

}
