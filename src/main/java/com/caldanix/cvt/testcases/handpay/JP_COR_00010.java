/*
 * Handpay EGM test case with one step GUID and its id; construction only forwards the definition.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00010 extends HandpayGroovyEgmTestCaseSkeleton {
    public static final GUID STEP_01 = new GUID("{0184a509-89ce-476b-005b-f0f837a57b38}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00010");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00010(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
