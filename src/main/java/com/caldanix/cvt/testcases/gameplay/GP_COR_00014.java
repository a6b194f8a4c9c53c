/*
 * Gameplay Groovy EGM test case GP-COR-00014 with five step GUIDs and its TestCaseId as public
 * constants; the constructor forwards its definition without adding state.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00014 extends GamePlayGroovyEgmTestCaseSkeleton {

	/**
	 * Each GUID is constructed once, when the class loads; a string the GUID constructor rejects
	 * makes initialization fail with ExceptionInInitializerError.
	 */
	public static final GUID STEP_01 = new GUID("{01388332-82a7-4922-0032-4dd548f76e15}");
	public static final GUID STEP_02 = new GUID("{026370fa-cbc2-4c7b-00a5-8ab69fa78ccf}");
	public static final GUID STEP_03 = new GUID("{0306086d-7190-4afc-00cb-070cc3bc7ff0}");
	public static final GUID STEP_04 = new GUID("{040bbd79-e0f5-46e4-80cf-d8d70d66b127}");
	public static final GUID STEP_05 = new GUID("{058c24f9-3218-46f9-8082-d835c9b4af2f}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00014");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00014(TestCaseDefinition tcd) {
		super(tcd);
	}
}
