/*
 * Deprecated cabinet test case CB-COR-00011 that still defines six step GUIDs and its TestCaseId,
 * inheriting all behaviour from CabinetGroovyEgmTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

@Deprecated
public class CB_COR_00011 extends CabinetGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{01472d77-49fd-4cec-88f0-62b4f2c1c68f}");
	public static final GUID STEP_02 = new GUID("{02c26938-4e36-40da-9f79-1c7312ad7289}");
	public static final GUID STEP_03 = new GUID("{03378676-bb2c-412b-8259-0aeba1cbb5cd}");
	public static final GUID STEP_04 = new GUID("{04d86a38-35b6-4357-966d-a554077819d0}");
	public static final GUID STEP_05 = new GUID("{054e8848-c834-464d-a324-5b3c72e0732c}");
	public static final GUID STEP_06 = new GUID("{06a81ded-4075-465d-9845-4baef44b9fc0}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CB-COR-00011");
	
	/**
	 * Remains reachable by TestCaseFactoryImpl, which finds it reflectively by its single
	 * TestCaseDefinition parameter.
	 */
	@ClassUtil.NewInstanceConstructor
	public CB_COR_00011(TestCaseDefinition tcd) {
		super(tcd);
	}

}
