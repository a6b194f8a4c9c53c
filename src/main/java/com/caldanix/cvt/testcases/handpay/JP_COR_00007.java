/*
 * Handpay EGM test case, marked deprecated, that declares two step GUIDs and its id and forwards
 * the definition.
 */
package com.caldanix.cvt.testcases.handpay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * The compiler warns wherever this class is referenced.
 */
@Deprecated
public class JP_COR_00007 extends HandpayGroovyEgmTestCaseSkeleton {
    public static final GUID STEP_01 = new GUID("{01038d7e-38fe-4697-0058-2b17e5855f22}");

    public static final GUID STEP_02 = new GUID("{02e1656f-d350-41f6-8011-61a722e80a64}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("JP-COR-00007");

    @ClassUtil.NewInstanceConstructor
    public JP_COR_00007(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
