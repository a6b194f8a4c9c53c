/*
 * Defines the MT-COR-00031 test case on MetersGroovyEgmTestCaseSkeleton with two fixed step GUIDs.
 * It declares no methods, so the base supplies its behaviour from the forwarded definition.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class MT_COR_00031
    extends
        MetersGroovyEgmTestCaseSkeleton
{

    /**
     * Both step GUIDs are static constants, built once at class initialisation and never
     * reassigned.
     */
    public static final GUID STEP_01 = new GUID("{017c87ed-e200-4afd-84f9-95d83400c927}");

    public static final GUID STEP_02 = new GUID("{029f4b10-05b0-4b0e-86c1-aaed3316c1ca}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00031");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00031(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
