/*
 * Binds test case MT-AUD-00001 to the meters Groovy host skeleton and exposes its id and single
 * step GUID as public constants. The constructor only forwards the definition.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test case MT-AUD-00001
 */
public final class MT_AUD_00001
	extends MetersGroovyHostTestCaseSkeleton
	{
	/**
	 * Identified "Play Initiated" step
	 */
	public static final GUID STEP_01 = new GUID("{015e32db-d901-4fb1-84da-9916be3f4b0a}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-AUD-00001");


	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_AUD_00001(final TestCaseDefinition tcd)
		{
		// Hands the definition unchanged to MetersGroovyHostTestCaseSkeleton; no per-case state is
		// set up here.
		super(tcd);
		}
	}
