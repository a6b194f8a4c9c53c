/*
 * Defines the MT-COR-00017 test case on MetersGroovyHostTestCaseSkeleton. It declares no methods
 * of its own, so its behaviour is the base's, driven by the definition passed in.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class MT_COR_00017
    extends
        MetersGroovyHostTestCaseSkeleton
{

    /**
     * Static step GUID, shared by all instances and fixed from class initialisation onward.
     */
    public static final GUID STEP_01 = new GUID("{01a90f83-f321-4f6a-84e2-e24b0795f57c}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00017");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00017(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
