/*
 * Defines the MT-COR-00022 test case on MetersGroovyHostTestCaseSkeleton. It has no step GUIDs, so
 * any step handling comes from the base.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class MT_COR_00022
    extends
        MetersGroovyHostTestCaseSkeleton
{

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00022");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00022(final TestCaseDefinition tcd)
    {
        // Passes the definition on to the base, keeping no reference to it here.
        super(tcd);
    }
}
