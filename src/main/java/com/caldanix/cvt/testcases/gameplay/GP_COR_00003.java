/*
 * Gameplay Groovy EGM test case GP-COR-00003 with a single step GUID and its TestCaseId; the
 * constructor passes the TestCaseDefinition straight to the superclass.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00003 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{01940324-6ba1-4f7a-b787-1f856d241bbf}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00003");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00003(TestCaseDefinition tcd) {
		super(tcd);
	}
}
