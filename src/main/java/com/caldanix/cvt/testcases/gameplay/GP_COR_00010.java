/*
 * Gameplay Groovy EGM test case GP-COR-00010 with three step GUIDs and its TestCaseId as public
 * constants; its definition goes to the superclass unchanged.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00010 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{0146d67e-e846-422d-0088-3e643c1cf7e0}");
	public static final GUID STEP_02 = new GUID("{02138346-dff4-402c-0080-12cce0512436}");
	public static final GUID STEP_03 = new GUID("{03762416-92d9-440f-805d-1da88b999ca5}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00010");

	/**
	 * The constructor stores nothing itself, so instances differ only in the TestCaseDefinition
	 * held by the superclass.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00010(TestCaseDefinition tcd) {
		super(tcd);
	}
}
