/*
 * Declares test case CM-COR-00087 with a single step GUID on the Groovy EGM communications
 * skeleton; it only forwards its definition.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00087 extends CommunicationsGroovyEgmTestCaseSkeleton
{

    public static final GUID STEP_01 = new GUID("{0142a8c5-ba04-4470-be30-59e1b0ca9f9f}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00087");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00087(final TestCaseDefinition tcd)
    {
        super(tcd);
    }
}
