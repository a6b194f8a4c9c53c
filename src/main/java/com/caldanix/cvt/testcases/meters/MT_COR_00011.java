/*
 * Declares test case MT-COR-00011 on MetersGroovyEgmTestCaseSkeleton, with one step identifier,
 * its TestCaseId and a constructor that only passes the TestCaseDefinition to the superclass.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class MT_COR_00011 extends MetersGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01c857c0-e2ec-48f1-9aba-88b1c43d8b3d}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00011");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00011(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
