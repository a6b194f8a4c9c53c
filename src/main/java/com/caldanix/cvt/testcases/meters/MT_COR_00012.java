/*
 * Declares test case MT-COR-00012 on MetersGroovyEgmTestCaseSkeleton, with eight step identifiers,
 * STEP_01 to STEP_08, and its TestCaseId constant. The constructor only hands the
 * TestCaseDefinition to the superclass, so the public constants are all the class adds.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class MT_COR_00012 extends MetersGroovyEgmTestCaseSkeleton {

    /**
     * Each step GUID is a fixed public constant, so any code that refers to a step by its GUID
     * depends on these exact values.
     */
    public static final GUID STEP_01 = new GUID("{010c4fb6-3f76-45b6-a2c1-fd89df7f2d03}");
    public static final GUID STEP_02 = new GUID("{0213ccde-f55c-4603-8375-b80e84877fa8}");
    public static final GUID STEP_03 = new GUID("{0313e7e0-97f0-438b-b244-f9575e958851}");
    public static final GUID STEP_04 = new GUID("{046efedb-3187-4c85-8a98-62caf88f3301}");
    public static final GUID STEP_05 = new GUID("{058d0478-d6b0-4263-92ef-671caaec8b3b}");
    public static final GUID STEP_06 = new GUID("{0697dd3f-72c1-462c-8bbb-9d6261577508}");
    public static final GUID STEP_07 = new GUID("{076cffb2-0a99-4b36-a801-021099036c62}");
    public static final GUID STEP_08 = new GUID("{08971363-3794-4f82-af41-ff7fdfa47c01}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00012");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00012(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
