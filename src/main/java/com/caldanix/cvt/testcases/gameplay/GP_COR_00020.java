package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00020: Context - Multiple contexts
 * Verify EGM restricts the number of simultaneous contexts.
 */
public final class GP_COR_00020 extends GamePlayGroovyHostTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00020 gives "GP-COR-00020".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00020");

	// steps
	public static final GUID STEP_01 = new GUID("{0195bf6e-d076-4167-8309-8d23ef09ec0c}");     // sending the basic gpInfoAck.

	/**
	 * The definition is handed unchanged to the host-side GamePlay base class.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00020(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
