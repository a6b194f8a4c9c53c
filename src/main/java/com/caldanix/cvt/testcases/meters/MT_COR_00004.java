package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Test case MT-COR-00004
 *
 * REMARKS:
 * This test cases is the same as MT-COR-00003, however what we are looking for is
 * that the EGM is returning exceptions when the same MeterInfo Object is repeated
 * in the following lists:
 *
 * - MeterList
 * - WagerMeterList
 * - GameDenomMeterList
 * - CurrencyMeterList
 */
public class MT_COR_00004
	extends MetersGroovyEgmTestCaseSkeleton
	{
	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00004");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00004(final TestCaseDefinition tcd)
		{
		// The duplicate MeterInfo checks described above are not coded in this class. It holds
		// only TEST_CASE_ID and inherits the rest.
		super(tcd);
		}
	}
