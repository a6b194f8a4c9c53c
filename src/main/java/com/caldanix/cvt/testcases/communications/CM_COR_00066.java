/*
 * Declares the test case ID and six step GUIDs for a test case run by the Groovy host skeleton;
 * the class adds no behaviour of its own.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00066 extends CommunicationsGroovyHostTestCaseSkeleton {

    /** The test case's unique ID. */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00066");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00066(final TestCaseDefinition tcd) {
        super(tcd);
    }

    /**
     * The first two hex digits of each GUID follow the step number, 01 to 06, so a GUID found in a
     * transcript can be traced to its step.
     */
    public static final GUID STEP_01 = new GUID("{01f646cc-6aed-4a3e-843f-d4ffa900b5ab}");
    public static final GUID STEP_02 = new GUID("{021916c2-ff39-421e-b5aa-c15411d9d830}");
    public static final GUID STEP_03 = new GUID("{03119881-5909-4408-8e84-a2d916980f00}");
    public static final GUID STEP_04 = new GUID("{04a49e71-4884-4258-be27-80f95aed7733}");
    public static final GUID STEP_05 = new GUID("{05259758-fd3b-4364-8e51-ff531e1af025}");
    public static final GUID STEP_06 = new GUID("{06b4e6dd-b272-496f-97f9-c157de22dc1d}");
}
