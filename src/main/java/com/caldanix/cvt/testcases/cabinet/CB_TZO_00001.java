/*
 * Declares a cabinet test case that inherits from the skeleton superclass and publishes three
 * fixed step GUIDs plus its identifier.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_TZO_00001 extends CabinetGroovyEgmTestCaseSkeleton {

    @ClassUtil.NewInstanceConstructor
    public CB_TZO_00001(
            final TestCaseDefinition tcd
    ) {
        super(tcd);
    }

    /**
     * Step constants are public so other code can name a step by field; each is built once at
     * class load.
     */
    public static final GUID STEP_01 = new GUID("{01c859a0-f86c-4442-0025-8c0edd531cd5}");

    public static final GUID STEP_02 = new GUID("{022d70d5-cd2d-4772-0095-67968c28c155}");

    public static final GUID STEP_03 = new GUID("{03567735-624b-4340-8035-96df860427ef}");

    /**
     * Initialized after the step constants, in the order the static fields are declared.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-TZO-00001");

}
