/*
 * Declares deprecated test case CM-COR-00086 with a single step GUID on the Groovy EGM
 * communications skeleton; it only forwards its definition.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

@Deprecated
public class CM_COR_00086 extends CommunicationsGroovyEgmTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID("{0152e46d-5b0c-4c76-8cf6-8a5811cfdb66}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00086");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00086(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

}
