/*
 * Gameplay Groovy EGM test case GP-COR-00012 with three step GUIDs and its TestCaseId; the
 * constructor passes the TestCaseDefinition unchanged to GamePlayGroovyEgmTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00012 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{017062d2-9999-4347-009c-ce8cb8c7fba1}");
	public static final GUID STEP_02 = new GUID("{025127e3-1198-4b7f-803e-46db7530b2cd}");
	public static final GUID STEP_03 = new GUID("{03c437f0-ad08-46e6-80f6-d68972f94056}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00012");

	/**
	 * No state is kept here; every field is static, so all instances share the same identifiers.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00012(TestCaseDefinition tcd) {
		super(tcd);
	}
}
