/*
 * Declares the test case ID and a single step GUID for a test case run by the Groovy host
 * skeleton, which supplies all of its behaviour.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00068 extends CommunicationsGroovyHostTestCaseSkeleton {

    /** The test case's unique ID. */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00068");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00068(final TestCaseDefinition tcd) {
        super(tcd);
    }

    public static final GUID STEP_01 = new GUID("{018c64bf-2c19-4d4f-abc2-4c425bc0292d}");
}
