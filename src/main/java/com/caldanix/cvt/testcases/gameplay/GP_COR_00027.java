package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 
 * GP-COR-00027: General Service
 * Verifies when context time outs occur then context-ended and game-available events are eventually generated.
 * <br/><br/>
 * <br/><b>EGM informs host that a context has ended due to a timeout, and makes the game available to players again (pause).</b>
 * <br/><br/>
 *
 */
public class GP_COR_00027 extends GamePlayGroovyEgmTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00027 gives "GP-COR-00027".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00027");

	/**
	 * Each GUID's first two hex digits repeat its step number: 01, 10 and 13.
	 */
	public static final GUID STEP_01 = new GUID("{012a577c-a341-488a-a627-9744d2ab54ca}");    // send gamePlay.gpInfoContinue event with messageId=0, timestampToKeepAlive moved in the past.
	public static final GUID STEP_10 = new GUID("{104e4a8f-63e0-48e2-89ac-4bad8537ffaf}");    // EGM responds back with gamePlay.commandResponse.
	/**
	 * Same description as STEP_10, but a separate GUID so this response counts as its own step.
	 */
	public static final GUID STEP_13 = new GUID("{1319e0d5-5c79-4531-905e-941bd27b0a27}");    // EGM responds back with gamePlay.commandResponse.

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00027(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
