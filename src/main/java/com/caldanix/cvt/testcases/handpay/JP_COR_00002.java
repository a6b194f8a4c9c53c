/*
 * Handpay EGM test case that holds six step GUIDs and its id; the constructor forwards the
 * definition unchanged.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00002 extends HandpayGroovyEgmTestCaseSkeleton {
    /**
     * Step constants are numbered 01 to 06, and each one's GUID is fixed.
     */
    public static final GUID STEP_01 = new GUID("{013bcbab-2c7b-4e44-80ba-5347a6ec3954}");

    public static final GUID STEP_02 = new GUID("{0290e23a-983a-4c8e-8074-acc6d817d480}");

    public static final GUID STEP_03 = new GUID("{03b9094c-7b8a-428b-80b7-1170fbd8ee7d}");

    public static final GUID STEP_04 = new GUID("{04db7828-ef50-47f5-005d-d1ce29b2601b}");

    public static final GUID STEP_05 = new GUID("{05eb9899-bf93-43c5-0072-a0d98aa46567}");

    public static final GUID STEP_06 = new GUID("{067ff32b-259e-4ea7-000a-bf1fe1884df0}");

    /**
     * The id text is the class name with hyphens for underscores.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00002");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00002(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
