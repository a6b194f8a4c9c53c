/*
 * Defines the MT-COR-00040 test case on MetersGroovyEgmTestCaseSkeleton with two fixed step GUIDs.
 * It declares no methods, so the base supplies its behaviour from the forwarded definition.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class MT_COR_00040
    extends
        MetersGroovyEgmTestCaseSkeleton
{

    /**
     * Step GUIDs 01 and 02 are public static constants, built once at class initialisation and
     * never reassigned.
     */
    public static final GUID STEP_01 = new GUID("{0177cead-5a09-4f7e-915f-e153c8528dc4}");

    public static final GUID STEP_02 = new GUID("{027d4eba-fbb3-4333-a11e-ee09816c47df}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00040");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00040(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
