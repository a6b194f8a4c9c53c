package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Test case MT-COR-00003
 *
 * REMARKS:
 * - MetersType and MetersSubTypes are pretty much optional. We should return an error
 * as they are not necessary in any of the messages that have the ability to take
 * meterTypes or meterSubTypes.
 */
public class MT_COR_00003
	extends MetersGroovyEgmTestCaseSkeleton
	{
	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00003");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00003(final TestCaseDefinition tcd)
		{
		// Declares no step GUIDs, only TEST_CASE_ID. Everything else is inherited from
		// MetersGroovyEgmTestCaseSkeleton.
		super(tcd);
		}
	}
