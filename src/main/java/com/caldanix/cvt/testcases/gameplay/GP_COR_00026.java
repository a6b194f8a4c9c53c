package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00026: Event queue - Game disabled
 * Verify games that are disabled do not cause a queue length error. 
 */
public final class GP_COR_00026 extends GamePlayGroovyHostTestCaseSkeleton
{
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00026(final TestCaseDefinition tcd)
	{
		super(tcd);
	}

	/**
	 * Static field after the constructor; it is still initialized before any instance is created.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00026");
}
