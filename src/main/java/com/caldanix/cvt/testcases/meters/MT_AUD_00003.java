/*
 * Declares test case MT-AUD-00003 on the meters Groovy host skeleton, with its id and one step
 * GUID as constants. It adds no behaviour of its own.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test case MT-AUD-00003
 */
public final class MT_AUD_00003
	extends MetersGroovyHostTestCaseSkeleton
	{
	/**
	 * Start Up step
	 */
	public static final GUID STEP_01 = new GUID("{0132b161-c3a6-4f71-8583-3765378fbfa6}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-AUD-00003");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_AUD_00003(final TestCaseDefinition tcd)
		{
		// Hands the definition unchanged to the parent skeleton.
		super(tcd);
		}
	}
