/*
 * Declares a cabinet test case that inherits from the host skeleton superclass and publishes three
 * fixed step GUIDs plus its identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CB_MRS_00010 extends CabinetGroovyHostTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_MRS_00010(
        final TestCaseDefinition tcd
    ) {
        // Construction only forwards the definition; the constants below need no instance.
        super(tcd);
    }

    /**
     * Each step constant is created once at class load and shared across all instances.
     */
    public static final GUID STEP_01 = new GUID("{01a0b2ed-f5e3-4578-8660-732ab7ddb30e}");

    public static final GUID STEP_02 = new GUID("{02ab9c2b-7719-4719-b44f-32225dd46fe6}");

    public static final GUID STEP_03 = new GUID("{03a7c668-6aa8-4d80-a20c-bbb80d699774}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-MRS-00010");

}
