/*
 * Declares a cabinet test case that inherits its behavior from the skeleton superclass and exposes
 * three fixed step GUIDs and its identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_MRS_00001 extends CabinetGroovyEgmTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_MRS_00001(
            final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * Public step constants, each built once at class initialization and shared across instances.
     */
    public static final GUID STEP_01 = new GUID("{014c4b9d-cb68-4f8d-80bf-19c8f4b0e11b}");

    public static final GUID STEP_02 = new GUID("{02c7c00c-9faf-42a9-806e-0bf27315608c}");

    public static final GUID STEP_03 = new GUID("{034aeee9-78b6-454c-0022-752a8594bbed}");

    /**
     * Initialized after the step constants because Java runs static fields in order.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-MRS-00001");

}
