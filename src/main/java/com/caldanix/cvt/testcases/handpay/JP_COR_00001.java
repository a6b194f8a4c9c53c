/*
 * Handpay EGM test case with no logic of its own: it declares six step GUIDs and its test case id,
 * then hands the definition to the Groovy EGM skeleton.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00001 extends HandpayGroovyEgmTestCaseSkeleton {
    /**
     * Each step id is a fixed GUID created once when the class loads.
     */
    public static final GUID STEP_01 = new GUID("{0180fbcb-e23a-4011-803b-22b1fb79398f}");

    public static final GUID STEP_02 = new GUID("{020146c1-00c2-4fff-80b0-d2328b646a5c}");

    public static final GUID STEP_03 = new GUID("{03dec69f-cf43-417f-004c-c9937987629c}");

    public static final GUID STEP_04 = new GUID("{04b650c5-bff6-492f-0069-7cc3bf708989}");

    public static final GUID STEP_05 = new GUID("{05bbfbb5-3fc0-4c39-00fd-aae25a64db74}");

    public static final GUID STEP_06 = new GUID("{069853d5-b6e1-40bd-00fd-779a57944720}");

    /**
     * The id string is the class name with hyphens in place of underscores.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00001");

    /**
     * This annotation marks the constructor for ClassUtil.
     */
    @ClassUtil.NewInstanceConstructor
    public JP_COR_00001(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
