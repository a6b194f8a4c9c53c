/*
 * Deprecated cabinet test case CB-COR-00003 with no step GUIDs, only its TestCaseId and the
 * TestCaseDefinition constructor the factory calls.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

@SuppressWarnings("deprecation")
@Deprecated
public class CB_COR_00003 extends CabinetGroovyEgmTestCaseSkeleton {

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00003");

    @ClassUtil.NewInstanceConstructor
    public CB_COR_00003(final TestCaseDefinition tcd) {
        super(tcd);
    }

}
