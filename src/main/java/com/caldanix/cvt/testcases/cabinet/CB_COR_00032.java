/*
 * Declares test case CB-COR-00032 as a final cabinet skeleton subclass with its identifier, two
 * public step GUIDs and a constructor handing the definition upward.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00032
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00032" );

	/**
	 * These are fixed public constants that other code can refer to; this class never reads them.
	 */
	public static final GUID STEP_04 = new GUID( "{04afdcd2-592b-4333-aaf9-50b5ca2d9da1}" );
	public static final GUID STEP_05 = new GUID( "{05c3e5ad-112f-415a-b58e-30c6d59061cf}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00032( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
