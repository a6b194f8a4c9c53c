package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 04 General Service
 * GP-COR-00022: Event limits
 * Verify EGM supports correct number of events.
 */
public final class GP_COR_00022 extends GamePlayGroovyHostTestCaseSkeleton
{
    /**
     * Identifier mirrors the class name: GP_COR_00022 gives "GP-COR-00022".
     */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00022");

	// steps
	public static final GUID STEP_01 = new GUID("{012c06d5-36bc-4f88-8246-e73f1d431d7a}");     // sending the basic gpInfoAck.

	/**
	 * The definition is handed unchanged to the host-side GamePlay base class.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00022(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
