/*
 * Declares a cabinet test case with no logic of its own beyond a fixed identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class CB_RRS_00001 extends CabinetGroovyEgmTestCaseSkeleton {

    /**
     * The definition is handed to the superclass unchanged; no other state is set.
     */
    @ClassUtil.NewInstanceConstructor
    public CB_RRS_00001(
            final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-RRS-00001");

}
