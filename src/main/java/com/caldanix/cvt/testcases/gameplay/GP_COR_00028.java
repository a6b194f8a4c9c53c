package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * 
 * GP-COR-00028: General Service
 * Verifies when an off-line context context time outs occur then context-ended and game-available events are generated.
 * <br/><br/>
 * <br/><b>EGM informs host that a context has ended due to a timeout, and makes the game available to players again (pause).</b>
 * <br/><br/>
 *
 */
public class GP_COR_00028 extends GamePlayGroovyEgmTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00028 gives "GP-COR-00028".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00028");

	/**
	 * Not final, unlike the host-side cases; it extends the EGM-side skeleton and only forwards
	 * the definition.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00028(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
