package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00018: Context creation
 * Verify EGM sends a GPContext with parameters as specified by the host. 
 */
public final class GP_COR_00018 extends GamePlayGroovyHostTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00018 gives "GP-COR-00018".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00018");

	// steps
	public static final GUID STEP_01 = new GUID("{01f71b5f-4024-45fd-8be5-a51a9997efa3}");     // sending the basic gpInfoAck.

	/**
	 * The definition is handed unchanged to the host-side GamePlay base class.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00018(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
