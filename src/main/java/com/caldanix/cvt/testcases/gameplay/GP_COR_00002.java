/*
 * Gameplay Groovy EGM test case GP-COR-00002 with seven consecutive step GUIDs and its TestCaseId;
 * the class defines no behaviour of its own beyond these constants.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00002 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{01062026-221d-4f6b-9d9f-2a72a2afe68c}");
	public static final GUID STEP_02 = new GUID("{029f4664-1d26-445f-ac92-d78068ba996b}");
	public static final GUID STEP_03 = new GUID("{03a214b0-ca78-4f8b-8c69-67b2ef401f13}");
	public static final GUID STEP_04 = new GUID("{0481b5e7-7850-4d62-b54c-d25a0a82ce06}");
	public static final GUID STEP_05 = new GUID("{05a4e3bf-3c30-416a-a1eb-be4fc7cb9f88}");
	public static final GUID STEP_06 = new GUID("{06bacf1b-d4a4-48e9-82a7-db4830fa4b40}");
	public static final GUID STEP_07 = new GUID("{079e5c2f-3f60-4ea1-9dfc-f240ad0d8522}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00002");

	/**
	 * The only constructor adds no state. The definition reaches GamePlayGroovyEgmTestCaseSkeleton
	 * exactly as given, so any check on a null or invalid definition is left to the superclass.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00002(TestCaseDefinition tcd) {
		super(tcd);
	}
}
