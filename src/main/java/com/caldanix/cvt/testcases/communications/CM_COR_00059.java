/*
 * Test case CM-COR-00059, which adds nothing to the communications Groovy host skeleton beyond its
 * ID constant and constructor.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Groovy host test case that declares only its ID; no step identifiers are defined here.
 */
public class CM_COR_00059 extends CommunicationsGroovyHostTestCaseSkeleton {

    /** The test case's unique ID. */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00059");

    /**
     * The test case definition is passed straight to the skeleton.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00059(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
