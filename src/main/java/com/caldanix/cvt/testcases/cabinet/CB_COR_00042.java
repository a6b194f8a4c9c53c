/*
 * Declares test case CB-COR-00042, marked deprecated, as a final cabinet skeleton subclass with
 * only its identifier and a constructor passing the definition upward.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

@Deprecated
public final class CB_COR_00042
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00042" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00042( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
