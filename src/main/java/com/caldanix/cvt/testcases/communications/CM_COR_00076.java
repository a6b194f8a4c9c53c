/*
 * Declares the final, deprecated test case CM-COR-00076, which holds only its identifier and a
 * constructor that forwards the definition unchanged to the host skeleton.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

// DEPRECATED //
@Deprecated
public final class CM_COR_00076 extends CommunicationsGroovyHostTestCaseSkeleton {

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00076");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00076(final TestCaseDefinition tcd) {

        super(tcd);
    }
}
