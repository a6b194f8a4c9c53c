/*
 * Defines test case CB-COR-00025 on CabinetGroovyHostTestCaseSkeleton, holding only its
 * TestCaseId; behaviour is inherited.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class CB_COR_00025 extends CabinetGroovyHostTestCaseSkeleton
{
    /**
     * The id string is the class name with hyphens instead of underscores.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00025" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00025(TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
