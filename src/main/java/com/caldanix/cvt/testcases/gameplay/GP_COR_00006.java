/*
 * Gameplay Groovy EGM test case GP-COR-00006 holding seven step GUIDs and its TestCaseId as public
 * constants; the constructor forwards its definition without adding state.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00006 extends GamePlayGroovyEgmTestCaseSkeleton {

	/**
	 * Each GUID is created during class initialization, so a string that the GUID constructor
	 * rejects makes the first use of the class fail with ExceptionInInitializerError.
	 */
	public static final GUID STEP_01 = new GUID("{013d704b-c49a-4da5-80a8-ec45422b7f12}");
	public static final GUID STEP_02 = new GUID("{02a1a29d-faa9-493b-8058-0106607617b0}");
	public static final GUID STEP_03 = new GUID("{03b7c40c-e80d-4d9e-80d5-1f0c1539fd02}");
	public static final GUID STEP_04 = new GUID("{04cf382f-e8a6-4ebb-0033-57ae2c0124ac}");
	public static final GUID STEP_05 = new GUID("{05c1b639-5c07-42a7-80b6-d8b3cdaac0d1}");
	public static final GUID STEP_06 = new GUID("{06a67e70-256f-4e90-002e-5c5296b57fec}");
	public static final GUID STEP_07 = new GUID("{0794bffc-3832-43e7-807a-e0b98443ce75}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00006");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00006(TestCaseDefinition tcd) {
		super(tcd);
	}
}
