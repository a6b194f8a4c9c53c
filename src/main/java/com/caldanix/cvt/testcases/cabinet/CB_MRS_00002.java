/*
 * Declares a cabinet test case built on the host skeleton superclass, adding three public step
 * GUIDs and a test case identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_MRS_00002 extends CabinetGroovyHostTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_MRS_00002(
        final TestCaseDefinition tcd
    ) {
        // Only forwards the definition; any step handling must come from the superclass.
        super(tcd);
    }

    public static final GUID STEP_01 = new GUID("{01510177-dad1-42ef-941f-ea3b5b34d83c}");

    public static final GUID STEP_02 = new GUID("{0229810b-2eff-4e92-a7d6-d3ac3f11cec7}");

    public static final GUID STEP_03 = new GUID("{03d146b8-6aa8-48c4-90f6-815c12e7a61e}");

    /**
     * Created once at class load, after the step constants above.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-MRS-00002");

}
