package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00025: Event queue - Length exceeded
 * Verify when the event queue length exceeds the limit then the lowest priority event in the queue is de-queued.
 */
public final class GP_COR_00025 extends GamePlayGroovyHostTestCaseSkeleton
{
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00025(final TestCaseDefinition tcd)
	{
		super(tcd);
	}

	/**
	 * Static, so it is ready at class initialization even though it follows the constructor.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00025");
}
