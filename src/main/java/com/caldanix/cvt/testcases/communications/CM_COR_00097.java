package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * This test confirm that the EGM properly tracks command id's and limits any gap found in commandIds to 5000.
 */
public class CM_COR_00097 extends CommunicationsGroovyEgmTestCaseSkeleton {

    /**
     * Only the id is declared; the steps come from the Groovy EGM skeleton.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00097");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00097(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
