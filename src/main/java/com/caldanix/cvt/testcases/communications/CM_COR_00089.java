/*
 * Declares test case CM-COR-00089 and its five step identifiers; all behaviour comes from
 * CommunicationsGroovyEgmTestCaseSkeleton, which receives the test case definition through the
 * constructor.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00089 extends CommunicationsGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01db7c98-31be-4062-9dd4-35bdaf05e746}");
    public static final GUID STEP_02 = new GUID("{029a9392-a1d0-4c95-bece-8012bf6b4d51}");
    public static final GUID STEP_03 = new GUID("{03f370e5-14d6-4cbd-8116-adc08dbb1f34}");
    public static final GUID STEP_04 = new GUID("{04187feb-6d55-4551-946f-4259e85e6136}");
    public static final GUID STEP_05 = new GUID("{0562f760-8957-4219-954b-a6354020219f}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00089");

    /**
     * Used for instantiation by reflection and only passes the definition to the parent.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00089(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
