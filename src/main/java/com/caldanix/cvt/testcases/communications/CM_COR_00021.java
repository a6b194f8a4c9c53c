/*
 * Registers test case CM-COR-00021 by its identifier only. It declares no step GUIDs, and
 * everything beyond construction comes from the skeleton it extends.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Marked deprecated, so the compiler warns wherever this class is used. Unlike the neighboring
 * cases, it has no step constants.
 */
@Deprecated
public class CM_COR_00021 extends CommunicationsGroovyEgmTestCaseSkeleton {

    //********************************************************************************
    // Test Case TCD Information
    //********************************************************************************
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00021"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case - CONSTRUCTOR
    //********************************************************************************
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00021(final TestCaseDefinition tcd) {
        // Forwards the definition unchanged; this class keeps no state of its own.
        super(tcd);
    }

}
