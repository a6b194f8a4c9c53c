/*
 * Defines the MT-COR-00024 test case on MetersGroovyHostTestCaseSkeleton, adding only its
 * identifier and a constructor that delegates to the base.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class MT_COR_00024
    extends
        MetersGroovyHostTestCaseSkeleton
{

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00024");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00024(final TestCaseDefinition tcd)
    {
        // The definition goes to the base unchanged; this class stores nothing.
        super(tcd);
    }
}
