/*
 * Declares a cabinet test case that inherits from the host skeleton superclass and adds one step
 * GUID.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_OHS_00002 extends CabinetGroovyHostTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_OHS_00002(
        final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * Created once at class load; instances hold no copy of their own.
     */
    public static final GUID STEP_01 = new GUID("{01b16348-8d3c-4498-9cda-e40b9b7016aa}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-OHS-00002");


}
