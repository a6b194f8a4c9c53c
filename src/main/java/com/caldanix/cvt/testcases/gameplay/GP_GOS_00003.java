package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 03 Gaming Operations Service
 * GP-GOS-00003: gamePlay.gameBet - Bet offer not accepted
 * Verify device responds to a gamePlay.gameBet when the bet offer is not accepted.
 *
 */

public final class GP_GOS_00003 extends GamePlayGroovyHostTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_GOS_00003 gives "GP-GOS-00003".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-GOS-00003");

	// steps
	public static final GUID STEP_01 = new GUID("{0160ada5-6898-44d6-8dae-e93e253e6f52}");     // sending the basic gpInfoAck.

	/**
	 * Only constructor; the class is final and adds no state beyond the inherited base.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_GOS_00003(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
