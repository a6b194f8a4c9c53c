/*
 * Handpay EGM test case declaring five step GUIDs and its id; the constructor only forwards the
 * definition.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class JP_COR_00006 extends HandpayGroovyEgmTestCaseSkeleton {
    /**
     * Only steps 01 to 05 exist, each with one fixed GUID.
     */
    public static final GUID STEP_01 = new GUID("{01bf26c5-75e1-4410-006c-f637b0ab7fe0}");

    public static final GUID STEP_02 = new GUID("{02c8d78a-cce6-47dd-00c4-944aee4ae1aa}");

    public static final GUID STEP_03 = new GUID("{030cb025-dfd3-4dc9-805e-89495f774875}");

    public static final GUID STEP_04 = new GUID("{044a46db-40b3-4f22-007f-80453f6ac086}");

    public static final GUID STEP_05 = new GUID("{057a22eb-5b3f-49c4-0083-c689c495503f}");

    /**
     * The id string is the class name with hyphens.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00006");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00006(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
