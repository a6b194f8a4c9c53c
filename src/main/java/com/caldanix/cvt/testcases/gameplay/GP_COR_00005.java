/*
 * Gameplay Groovy EGM test case GP-COR-00005 with one step GUID and its TestCaseId; the
 * constructor only passes the TestCaseDefinition on to the superclass.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_COR_00005 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{014fa4e2-783c-4b4c-0074-2a7a5f762614}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00005");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00005(TestCaseDefinition tcd) {
		super(tcd);
	}
}
