package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00038 as a final cabinet skeleton subclass with its identifier, six
 * public step GUIDs and a constructor that passes the definition to the superclass.
 */
public final class CB_COR_00038
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00038" );

	/**
	 * Each step constant is a fixed public GUID that other code may reference. This class itself
	 * never reads any of them, so changing a value affects only those outside users.
	 */
	public static final GUID STEP_01 = new GUID( "{01003f38-2402-44eb-bd1c-7cb6c41ed001}" );
	public static final GUID STEP_02 = new GUID( "{024fc42c-5e21-46da-93ed-e53b96b6b964}" );
	public static final GUID STEP_03 = new GUID( "{03294317-6de5-42ac-a88e-306700bc2de1}" );
	public static final GUID STEP_04 = new GUID( "{047cb7ab-70c6-425d-a556-ab4e483b3dc0}" );
	public static final GUID STEP_05 = new GUID( "{05606f91-ad36-441f-a890-30f9e2ffb7ec}" );
	public static final GUID STEP_06 = new GUID( "{06939800-9900-49f6-bdcd-0fbb6ae337d1}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00038( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
