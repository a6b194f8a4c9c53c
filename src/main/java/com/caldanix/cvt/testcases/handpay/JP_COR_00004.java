/*
 * Handpay EGM test case that declares six step GUIDs and its id; its constructor, annotated for
 * ClassUtil, just forwards the definition.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00004 extends HandpayGroovyEgmTestCaseSkeleton {
    /**
     * Steps 01 to 06 each have one fixed GUID set at class load.
     */
    public static final GUID STEP_01 = new GUID("{013526f2-03d9-4b86-80d6-f3fe472cfc9a}");

    public static final GUID STEP_02 = new GUID("{02b64d92-2b2e-4e1d-80cc-5a7f0e663351}");

    public static final GUID STEP_03 = new GUID("{037d716b-538b-482e-8042-1d9b923dac70}");

    public static final GUID STEP_04 = new GUID("{04bd4707-0c82-4af4-00bb-613310636ff5}");

    public static final GUID STEP_05 = new GUID("{05166728-6816-4da6-0084-e59c9546db4e}");

    public static final GUID STEP_06 = new GUID("{067d6309-bd40-4a98-0022-3eb1b5aed047}");

    /**
     * The id matches the class name with hyphens.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00004");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00004(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
