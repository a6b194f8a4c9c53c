package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00019: Context - Multiple command
 * Verify EGM supports multiple contexts.
 */
public final class GP_COR_00019 extends GamePlayGroovyHostTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00019 gives "GP-COR-00019".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00019");

	// steps
	public static final GUID STEP_01 = new GUID("{01393084-936f-495f-a669-3d3f026a5261}");     // sending the basic gpInfoAck.

	/**
	 * Only constructor; the definition passes straight to the base class.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00019(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
