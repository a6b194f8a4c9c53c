/*
 * Declares a cabinet test case that adds only a fixed identifier to its skeleton superclass.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class CB_COR_00058 extends CabinetGroovyEgmTestCaseSkeleton {

    /**
     * Construction forwards the definition unchanged and sets no state of its own.
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00058(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00058");

}
