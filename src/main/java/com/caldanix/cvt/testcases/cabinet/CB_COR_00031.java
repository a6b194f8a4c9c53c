/*
 * Declares test case CB-COR-00031 as a final cabinet skeleton subclass. It adds only its
 * identifier, one public step GUID constant and a constructor that passes the definition to the
 * superclass.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public final class CB_COR_00031
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00031" );

	public static final GUID STEP_04 = new GUID( "{04516894-1a37-4af3-8fa4-071b0a51dce6}" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00031( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
