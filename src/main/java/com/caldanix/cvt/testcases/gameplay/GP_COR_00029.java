package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * 
 * GP-COR-00029: General Service
 * Verifies when an off-line contexts times-out prerequisite via dependency then all dependent contexts also eventually time-out 
 * <br/><br/>
 * <br/><b>EGM informs host that a context has ended due to a dependency timing out.</b>
 * <br/><br/>
 *
 */
public class GP_COR_00029 extends GamePlayGroovyEgmTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00029 gives "GP-COR-00029".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00029");

	/**
	 * Only constructor; the definition passes straight to the EGM-side base class.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00029(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
