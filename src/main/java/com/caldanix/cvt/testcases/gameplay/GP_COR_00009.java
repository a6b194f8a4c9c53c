/*
 * Gameplay Groovy EGM test case GP-COR-00009 declaring seven step GUIDs and its TestCaseId, with a
 * constructor that adds nothing beyond passing the definition upward.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00009 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{0195cc62-f0a3-4b95-0028-3e2b7ef50531}");
	public static final GUID STEP_02 = new GUID("{02247f1c-e7c9-4392-80a9-1b28553cbd2b}");
	public static final GUID STEP_03 = new GUID("{036fa95f-4c28-4fa4-8049-d8b12bf1c6de}");
	public static final GUID STEP_04 = new GUID("{044a55de-9f1c-489a-807f-3fc5942d364e}");
	public static final GUID STEP_05 = new GUID("{0513d32f-c880-462c-006c-ef6bdf595979}");
	public static final GUID STEP_06 = new GUID("{06b67982-b477-4488-80b2-a16859422714}");
	public static final GUID STEP_07 = new GUID("{07635e0e-4212-4f3c-00f3-6225002ab3bb}");
	/**
	 * The id string mirrors the class name, GP_COR_00009 becoming GP-COR-00009, and is built once
	 * when the class initializes.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00009");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00009(TestCaseDefinition tcd) {
		super(tcd);
	}
}
