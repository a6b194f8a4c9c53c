package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00017: Contextual service
 * Verifies EGM sends a GPContextContinue event.
 */
public final class GP_COR_00017 extends GamePlayGroovyHostTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00017 gives "GP-COR-00017".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00017");

	// steps
	public static final GUID STEP_01 = new GUID("{011044b0-b342-44e5-871d-267c5f2a392e}");     // sending the basic gpInfoAck.

	/**
	 * Only constructor; it forwards the definition and adds nothing else.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00017(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
