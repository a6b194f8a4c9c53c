/*
 * Cabinet test case CB-COR-00001, which only adds six step GUIDs and its TestCaseId to the
 * behaviour inherited from CabinetGroovyEgmTestCaseSkeleton. TestCaseFactoryImpl creates it
 * through the single-argument TestCaseDefinition constructor, which it finds reflectively via
 * ClassUtil.getConstructor.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CB_COR_00001 extends CabinetGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{c2cce615-17b0-4678-809b-8ff75fe58118}");
    public static final GUID STEP_02 = new GUID("{9a4457f8-e9af-43fe-8090-f1de3bfa0a9a}");
    public static final GUID STEP_03 = new GUID("{7aeab468-d987-468d-00ea-81f364bbb451}");
    public static final GUID STEP_04 = new GUID("{5fd6f807-df6c-48c9-806c-228f82033960}");
    public static final GUID STEP_05 = new GUID("{44952334-1fc2-467b-00e6-ff3939cdcccc}");
    public static final GUID STEP_06 = new GUID("{188c02a7-dab8-4dfd-80dc-0ffd097de920}");

    /**
     * Built from the text that matches the class name, with hyphens in place of underscores.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00001");

    @ClassUtil.NewInstanceConstructor
    public CB_COR_00001(final TestCaseDefinition tcd) {
        super(tcd);
    }

}
