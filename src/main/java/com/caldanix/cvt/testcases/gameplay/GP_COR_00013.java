/*
 * Gameplay Groovy EGM test case GP-COR-00013 declaring five step GUIDs and its TestCaseId, with a
 * constructor that hands the definition to the superclass.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00013 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{01bdfc5f-fdaa-4289-0053-0de83436598e}");
	public static final GUID STEP_02 = new GUID("{02515267-7e2f-4d4a-00f9-7fe14a1ac693}");
	public static final GUID STEP_03 = new GUID("{03c76583-43ec-4c89-0011-11c15665fd06}");
	public static final GUID STEP_04 = new GUID("{04825125-557b-46ff-8039-d5a01fed76fa}");
	public static final GUID STEP_05 = new GUID("{055a6a2b-e851-44d5-80d5-66f36cac3846}");
	/**
	 * The id text matches the class name with hyphens for underscores; it is created once, at
	 * class initialization.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00013");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00013(TestCaseDefinition tcd) {
		super(tcd);
	}
}
