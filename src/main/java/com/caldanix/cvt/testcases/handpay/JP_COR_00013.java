/*
 * Handpay EGM test case with no step constants, only its id; the constructor forwards the
 * definition.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class JP_COR_00013 extends HandpayGroovyEgmTestCaseSkeleton {
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00013");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00013(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
