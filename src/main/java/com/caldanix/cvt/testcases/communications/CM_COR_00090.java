/*
 * Declares test case CM-COR-00090 and its three step identifiers; all behaviour comes from
 * CommunicationsGroovyEgmTestCaseSkeleton, which receives the definition through the constructor,
 * used for instantiation by reflection.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00090 extends CommunicationsGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01debcb8-eccb-4158-8038-acda72d74731}");
    public static final GUID STEP_02 = new GUID("{02983779-9329-49eb-962c-9c8efbdea6f0}");
    public static final GUID STEP_03 = new GUID("{0344029b-2698-436b-a836-134a43b6cfee}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00090");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00090(final TestCaseDefinition tcd) {
        super(tcd);
    }
}
