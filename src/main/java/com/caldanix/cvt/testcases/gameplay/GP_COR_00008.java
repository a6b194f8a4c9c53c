/*
 * Gameplay Groovy EGM test case GP-COR-00008 with eight consecutive step GUIDs and its TestCaseId;
 * the constructor forwards the TestCaseDefinition to GamePlayGroovyEgmTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00008 extends GamePlayGroovyEgmTestCaseSkeleton {

	/**
	 * All eight identifiers are fixed at class initialization and shared by every instance; a GUID
	 * string that fails to construct stops the class loading with ExceptionInInitializerError.
	 */
	public static final GUID STEP_01 = new GUID("{01f50a83-ab3b-4be5-00b7-045695760322}");
	public static final GUID STEP_02 = new GUID("{02be698d-03a2-434c-0064-af8ac8288689}");
	public static final GUID STEP_03 = new GUID("{03443695-3df6-458d-804a-d1996c1e5b84}");
	public static final GUID STEP_04 = new GUID("{04e4494b-d426-4ac2-0092-5d692462a670}");
	public static final GUID STEP_05 = new GUID("{05cf8afa-b27f-43eb-0091-80bfc9a35f08}");
	public static final GUID STEP_06 = new GUID("{06b1ba0f-5d00-48fe-8058-09d6969f7fde}");
	public static final GUID STEP_07 = new GUID("{0705cf09-38ce-42de-00fc-5048a7724e31}");
	public static final GUID STEP_08 = new GUID("{08112aa0-a165-467a-8026-308e68d16242}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00008");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00008(TestCaseDefinition tcd) {
		super(tcd);
	}
}
