/*
 * Declares test case CM-COR-00023 as four fixed step GUIDs plus a test-case identifier.
 * Construction is handed to the communications skeleton it extends, and that skeleton supplies all
 * step behavior. The constants are public static final, so other code can name each step by a
 * stable value.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00023 extends CommunicationsGroovyEgmTestCaseSkeleton {

    //********************************************************************************
    // Test Case Steps
    //********************************************************************************

    public static final GUID STEP_01 = new GUID("{01dff477-018b-400d-002e-e10af3314585}"); // PERSIST: createTcdManifest()
    /**
     * Each step is named by a literal GUID, so every run of this case sees the same step
     * identifiers; keep the values unique within the case.
     */
    public static final GUID STEP_02 = new GUID("{02e18d8f-a01b-4c0d-0004-002e4d2418ea}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_03 = new GUID("{03ecf81e-dc37-4d8b-001c-efe45e7d596a}"); // PERSIST: createTcdManifest()
    public static final GUID STEP_04 = new GUID("{04d9137e-180b-4ce6-00cb-3daa2d364e90}"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case TCD Information
    //********************************************************************************

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00023"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case - CONSTRUCTOR
    //********************************************************************************

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00023(final TestCaseDefinition tcd) {
        // Only forwards the definition; no step logic is overridden in this class.
        super(tcd);
    }

}
