package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00024: Event queue - Non-retrieval
 * Verify an event is not de-queued if it is not requested via an information acknowledgement.
 */
public final class GP_COR_00024 extends GamePlayGroovyHostTestCaseSkeleton
{
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00024(final TestCaseDefinition tcd)
	{
		super(tcd);
	}

	/**
	 * Placed after the constructor, yet static, so it is initialized when the class loads, before
	 * construction.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00024");
}
