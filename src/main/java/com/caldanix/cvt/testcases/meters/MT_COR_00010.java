package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test case MT-COR-00010
 */
public class MT_COR_00010
	extends MetersGroovyEgmTestCaseSkeleton
	{
	/**
	 * Identified "Transfer Meters" step
	 */
	public static final GUID STEP_01 = new GUID("{01a445dc-3e48-4192-8583-ec7391050a97}");

	/**
	 * Identified "Transfer Pending" step
	 */
	public static final GUID STEP_02 = new GUID("{02add681-ea26-40ea-ba21-b90be1c8f5cd}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00010");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00010(final TestCaseDefinition tcd)
		{
		// Holds the "Transfer Meters" and "Transfer Pending" step GUIDs and TEST_CASE_ID. All
		// behaviour is inherited.
		super(tcd);
		}
	}
