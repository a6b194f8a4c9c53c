/*
 * Declares a cabinet test case with no logic of its own, relying on its skeleton superclass.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public final class CB_COR_00060 extends CabinetGroovyEgmTestCaseSkeleton {

    /**
     * The definition is handed to the superclass unchanged; no other construction work occurs.
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00060(
            final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00060");
}
