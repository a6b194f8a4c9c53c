package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00036 as a final cabinet skeleton subclass with its identifier, three
 * public step GUIDs and a constructor passing the definition to the superclass.
 */
public final class CB_COR_00036
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00036" );

	/**
	 * The step constants are fixed public GUIDs for use elsewhere; nothing in this class reads
	 * them.
	 */
	public static final GUID STEP_01 = new GUID( "{015be9e8-c6a8-4c42-ae3b-96da7b550814}" );
	public static final GUID STEP_02 = new GUID( "{02a16c94-68d5-4f0e-b0f7-9d5e9c71585e}" );
	public static final GUID STEP_03 = new GUID( "{0300735b-29a9-4247-be08-a6574a16abcc}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00036( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
