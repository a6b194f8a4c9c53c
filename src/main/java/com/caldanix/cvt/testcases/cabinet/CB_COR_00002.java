/*
 * Declares cabinet test case CB-COR-00002 as six fixed step GUIDs plus a TestCaseId constant; all
 * test logic is inherited from CabinetGroovyEgmTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CB_COR_00002 extends CabinetGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{f12ea029-4a2b-4ae5-80d7-149f7e8d4447}");
    public static final GUID STEP_02 = new GUID("{a587e9d0-59a4-4a15-804f-dbf50fe68faa}");
    public static final GUID STEP_03 = new GUID("{26d082b8-e1c0-4abe-0020-bf8e8208469e}");
    public static final GUID STEP_04 = new GUID("{ad5ad9b8-fe93-48b4-8051-e9e1aef354c1}");
    public static final GUID STEP_05 = new GUID("{c42ba1f2-6294-4d52-8000-1b79b7224dc9}");
    public static final GUID STEP_06 = new GUID("{c70ad206-dfcb-441c-00a3-e44d41e8c25d}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00002");

    /**
     * This signature is required: TestCaseFactoryImpl asks ClassUtil for a constructor taking one
     * TestCaseDefinition and passes in the definition it was given.
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00002(final TestCaseDefinition tcd) {
        super(tcd);
    }

}
