package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00031: Event queue - Length exceeded - Priority event
 * Verify EGM does not restrict the number of priority events. 
 */
public final class GP_COR_00031 extends GamePlayGroovyHostTestCaseSkeleton
{
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00031(final TestCaseDefinition tcd)
	{
		super(tcd);
	}

	/**
	 * Declared after the constructor; as a static field it is still set before any instance
	 * exists.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00031");
}
