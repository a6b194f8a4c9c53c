/*
 * Handpay EGM test case declaring seven step GUIDs and its id; the constructor forwards the
 * definition unchanged.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00008 extends HandpayGroovyEgmTestCaseSkeleton {
    /**
     * Steps 01 to 07 each hold one fixed GUID, created when the class loads.
     */
    public static final GUID STEP_01 = new GUID("{018de4f4-7290-42fe-802c-96b9b52506a7}");

    public static final GUID STEP_02 = new GUID("{026faa5b-4241-4ae3-0065-cbdbd3409aa7}");

    public static final GUID STEP_03 = new GUID("{0360504a-1cd5-4ac9-802b-95b5270e405d}");

    public static final GUID STEP_04 = new GUID("{04759330-8307-44df-8083-ba0ec1589884}");

    public static final GUID STEP_05 = new GUID("{05ac8cda-d600-4c99-00bb-f193cff0c326}");

    public static final GUID STEP_06 = new GUID("{066d9736-8e23-47e7-801e-ef91a5bc03d9}");

    public static final GUID STEP_07 = new GUID("{0730456c-ff30-4295-00a2-e8e62c16e7e0}");

    /**
     * The id is the class name with hyphens for underscores.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00008");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00008(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
