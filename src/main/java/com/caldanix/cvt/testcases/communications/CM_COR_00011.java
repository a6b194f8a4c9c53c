/*
 * Declares test case CM-COR-00011 on CommunicationsGroovyEgmTestCaseSkeleton; it adds only its
 * identifier and a constructor, so all of its behaviour is inherited from that base class.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

public class CM_COR_00011 extends CommunicationsGroovyEgmTestCaseSkeleton {

    // .................................................................................................................

    /** The testId of this test case */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00011");

    // .................................................................................................................

    // ........................................................................................................... ctor() ...
    @ClassUtil.NewInstanceConstructor
	public CM_COR_00011 (final TestCaseDefinition tcd) {
        // The test case definition is passed to the base unchanged; this class holds no state of
        // its own.
        super           ( tcd );
    }

}
