package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00035 as a final cabinet skeleton subclass with its identifier, three
 * public step GUIDs and a constructor passing the definition to the superclass.
 */
public final class CB_COR_00035
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00035" );

	/**
	 * The step constants are fixed public GUIDs for use elsewhere; nothing in this class reads
	 * them.
	 */
	public static final GUID STEP_01 = new GUID( "{0117c6da-fa0a-4931-8f93-a5d159716d37}" );
	public static final GUID STEP_02 = new GUID( "{02b1eb54-2295-4fdb-a099-c3a1014328e3}" );
	public static final GUID STEP_03 = new GUID( "{03aeb5de-8bb3-4872-b21f-5528b3b703e9}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00035( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
