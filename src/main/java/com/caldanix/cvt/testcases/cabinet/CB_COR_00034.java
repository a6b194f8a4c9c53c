package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00034 as a final cabinet skeleton subclass with its identifier, three
 * public step GUIDs and a constructor passing the definition to the superclass.
 */
public final class CB_COR_00034
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00034" );

	/**
	 * The step constants are fixed public GUIDs for use elsewhere; nothing in this class reads
	 * them.
	 */
	public static final GUID STEP_01 = new GUID( "{0184ec48-31f3-4045-811a-33dca7c112e4}" );
	public static final GUID STEP_05 = new GUID( "{05988d40-818f-4b29-b0cc-3620bf7a7826}" );
	public static final GUID STEP_06 = new GUID( "{060466a1-2b66-4907-8559-736c6cfe538b}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00034( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
