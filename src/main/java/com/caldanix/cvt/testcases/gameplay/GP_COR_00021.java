package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00021: Context - Multiple timestamps
 * Verify EGM supports multiple timestamps per context.
 */
public final class GP_COR_00021 extends GamePlayGroovyHostTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00021 gives "GP-COR-00021".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00021");

	// steps
	public static final GUID STEP_01 = new GUID("{01260f61-6e30-405f-8daa-7e3c1dbb4850}");     // sending the basic gpInfoAck.

	/**
	 * Only constructor; the definition passes straight to the base class.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00021(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
