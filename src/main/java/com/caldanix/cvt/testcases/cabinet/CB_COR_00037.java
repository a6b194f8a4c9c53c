package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00037 as a final cabinet skeleton subclass with its identifier, four
 * public step GUIDs and a constructor passing the definition to the superclass.
 */
public final class CB_COR_00037
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00037" );

	/**
	 * The step constants are fixed public GUIDs that other code may reference; this class never
	 * reads any of them itself.
	 */
	public static final GUID STEP_01 = new GUID( "{0154c101-6120-48fd-ac07-938d36d093b3}" );
	public static final GUID STEP_02 = new GUID( "{02d2cd33-5cd1-41d3-a861-0862d1ec09ea}" );
	public static final GUID STEP_03 = new GUID( "{036a3205-19fb-4727-92a3-95a0ece26a1e}" );
	public static final GUID STEP_04 = new GUID( "{048f425a-9599-47e9-b05d-c6f43c3ad798}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00037( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
