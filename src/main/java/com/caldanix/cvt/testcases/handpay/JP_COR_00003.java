/*
 * Handpay EGM test case with a single step GUID and its id; construction only forwards the
 * definition.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00003 extends HandpayGroovyEgmTestCaseSkeleton {
    public static final GUID STEP_01 = new GUID("{01a1276a-afbb-4d95-8023-52f387eb5c76}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00003");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00003(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
