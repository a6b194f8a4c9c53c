/*
 * Handpay EGM test case with no step constants, only its id; the constructor forwards the
 * definition.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class JP_COR_00012 extends HandpayGroovyEgmTestCaseSkeleton {
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00012");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00012(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
