/*
 * Handpay EGM test case that declares steps 08 to 10 only, plus its id, and forwards the
 * definition.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00011 extends HandpayGroovyEgmTestCaseSkeleton {
    /**
     * Numbering starts at 08; there are no lower step constants in this class.
     */
    public static final GUID STEP_08 = new GUID("{081520d3-5ae9-47e6-804f-9cf41a96e6b0}");

    public static final GUID STEP_09 = new GUID("{09137f2a-0de5-4d6b-80de-c57e69a48630}");

    public static final GUID STEP_10 = new GUID("{1059839c-76f3-4111-00c7-938971cea92a}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00011");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00011(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
