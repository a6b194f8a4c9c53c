package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Declares test case CB-COR-00043 as a final cabinet skeleton subclass that adds only its
 * identifier and a constructor passing the definition upward.
 */
public final class CB_COR_00043
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00043" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00043( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
