/*
 * Deprecated gameplay Groovy EGM test case with two step GUIDs and its TestCaseId; the constructor
 * only forwards the definition. Because of @Deprecated, javac warns wherever other code still uses
 * the class.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

@Deprecated
public class GP_COR_00007 extends GamePlayGroovyEgmTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{01526868-efbc-431a-80d8-438738aff036}");
	public static final GUID STEP_02 = new GUID("{026547fa-937f-4438-00f8-8fdc5ebdaf2f}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00007");

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00007(TestCaseDefinition tcd) {
		super(tcd);
	}
}
