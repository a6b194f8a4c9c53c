package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 03 Gaming Operations Service
 * GP-GOS-00002: gamePlay.gameBet
 * Verify device sends a gamePlay.gameBet with required parameters.
 */
public final class GP_GOS_00002 extends GamePlayGroovyHostTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_GOS_00002 gives "GP-GOS-00002".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-GOS-00002");

	// steps
	public static final GUID STEP_01 = new GUID("{016c33ce-8ed9-45c0-85f6-42c60d3f5c70}");     // sending the basic gpInfoAck.

	/**
	 * The definition is handed unchanged to the host-side GamePlay base class.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_GOS_00002(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
