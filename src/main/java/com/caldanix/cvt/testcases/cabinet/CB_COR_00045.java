package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00045 as a final cabinet skeleton subclass with its identifier, two
 * public step GUIDs and a constructor handing the definition upward.
 */
public final class CB_COR_00045
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00045" );

	/**
	 * These are fixed public constants that other code can refer to; this class never reads them.
	 */
	public static final GUID STEP_01 = new GUID( "{01edf498-6294-4514-b178-ef2db5f3fb00}" );
	public static final GUID STEP_02 = new GUID( "{0247bf65-a89e-4439-856b-e4b6b4913838}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00045( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
