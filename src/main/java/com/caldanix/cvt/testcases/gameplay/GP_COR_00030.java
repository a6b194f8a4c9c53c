package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00030: Event queue - Length exceeded - Player initiation
 * Verify EGM restricts the number of player-initiated events. 
 */
public final class GP_COR_00030 extends GamePlayGroovyHostTestCaseSkeleton
{
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00030(final TestCaseDefinition tcd)
	{
		super(tcd);
	}

	/**
	 * Static, so it is initialized at class load even though it follows the constructor.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00030");
}
