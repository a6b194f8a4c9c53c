package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00033 as a final cabinet skeleton subclass. It holds its identifier,
 * one public step GUID constant and a constructor that passes the definition upward.
 */
public final class CB_COR_00033
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00033" );

	public static final GUID STEP_04 = new GUID( "{044ed8b7-3bd6-4ffd-8d81-56fef4b9d75a}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00033( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
