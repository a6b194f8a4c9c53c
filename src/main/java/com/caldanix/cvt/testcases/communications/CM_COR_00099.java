package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * This test confirm that the EGM properly tracks command id's and limits any gap found in commandIds to 5000. If the host sends
 * the EGM a large gap in the commandIds, the EGM must respond with a commsDisabled event, not accept or verify any valid
 * commandIds. The EGM must then continue to respond with commsDisabled until the host does a comms closing or until the EGM is
 * powered off.
 */
public class CM_COR_00099 extends CommunicationsGroovyEgmTestCaseSkeleton {

    /**
     * Step identifiers. The first two hex digits of each GUID match the step number, 01 through
     * 04.
     */
    public static final GUID STEP_01 = new GUID("{013867ef-0d56-4fb3-b3e8-87bd3504b2ae}");

    public static final GUID STEP_02 = new GUID("{02669180-e8b0-4cd6-ba8f-72995f027d29}");

    public static final GUID STEP_03 = new GUID("{031c57c8-0f96-46c4-80b2-490f3f33ad97}");

    public static final GUID STEP_04 = new GUID("{04308eb5-5674-45ba-b6e2-e1f26343915a}");

    /**
     * Extends the Groovy EGM skeleton, while CM_COR_00098 with the same description uses the host
     * skeleton.
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00099");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00099(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
