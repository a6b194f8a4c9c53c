package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00047 as a final cabinet skeleton subclass with its identifier, two
 * public step GUIDs and a constructor handing the definition upward.
 */
public final class CB_COR_00047
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00047" );

	/**
	 * These are fixed public constants that other code can refer to; this class never reads them.
	 */
	public static final GUID STEP_01 = new GUID( "{0150b3c6-da4c-4854-b7aa-3b35c99fced8}" );
	public static final GUID STEP_02 = new GUID( "{02dda636-0189-408b-9e0d-d9450090e62f}" );
	
	@ClassUtil.NewInstanceConstructor
	public CB_COR_00047( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
