/*
 * Gameplay Groovy EGM test case GP-COR-00001, exposed as static identifiers: seven step GUIDs
 * numbered STEP_01 to STEP_07 and a TestCaseId, with a constructor that only forwards its
 * definition upward.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00001 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{01042dd2-49de-4338-aad4-4a81485231fc}");
	public static final GUID STEP_02 = new GUID("{0284eae2-abdd-4756-8010-399e88a43ff4}");
	public static final GUID STEP_03 = new GUID("{0353efe8-3dc7-4741-0072-98b0de1f691a}");
	public static final GUID STEP_04 = new GUID("{041cda1e-d42e-4f0d-00bf-a8791e9262a4}");
	public static final GUID STEP_05 = new GUID("{0586b823-9aab-43f8-00fb-dba1abbc4849}");
	public static final GUID STEP_06 = new GUID("{0629aa30-e857-49e2-805e-b972ddbe2187}");
	public static final GUID STEP_07 = new GUID("{07850082-d9df-48e8-8034-bf43184f3ab0}");
	/**
	 * The id text is the class name with hyphens in place of underscores; TestCaseId.newInstance
	 * runs once, at class initialization, and every instance shares the result.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00001");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00001(TestCaseDefinition tcd) {
		super(tcd);
	}
}
