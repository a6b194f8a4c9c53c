package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * GP-COR-00023 - General Service
 * Verify that the maximum queue length setting for events is respected.
 * 
 */
public final class GP_COR_00023 extends GamePlayGroovyHostTestCaseSkeleton
{
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00023(final TestCaseDefinition tcd)
	{
		super(tcd);
	}

	/**
	 * Declared after the constructor, but as a static field it is set at class initialization,
	 * before any instance.
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00023");
}
