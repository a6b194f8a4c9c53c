package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00046 as a final cabinet skeleton subclass with its identifier, two
 * public step GUIDs and a constructor handing the definition upward.
 */
public final class CB_COR_00046
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00046" );

	/**
	 * These are fixed public constants that other code can refer to; this class never reads them.
	 */
	public static final GUID STEP_01 = new GUID( "{0122dd0b-00f6-4814-8153-9cc3deb0ec1a}" );
	public static final GUID STEP_02 = new GUID( "{02065fc5-6c32-49fd-b022-598a73691fa5}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00046( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
