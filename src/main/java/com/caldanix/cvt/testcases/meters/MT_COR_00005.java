package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test Case MT-COR-00005
 *
 * REMARKS:
 * - Batch Send -> With the SessionEnded flag
 *
 * IMPLEMENTATION:
 * 1. Across all Meters Commands, identify that all the devices sent in the metersSubList
 * or metersPostList appear in the response or notification messages.
 *
 * 2. Identify that the sessionEnded flag is set in the last message of the session (EGM -> CRM).
 */
public class MT_COR_00005
	extends MetersGroovyEgmTestCaseSkeleton
	{
	/**
	 * Identified "Check Batch Send and SessionEnded Flag" step
	 */
	public static final GUID STEP_01 = new GUID("{0128f1e8-67f7-4ec1-8f6b-7a2ce681fe66}");

	/**
	 * Identified "Check Batch Send and SessionEnded Flag for every subscription/post" step.
	 */
	public static final GUID STEP_02 = new GUID("{0292a2a5-0012-4b84-92a2-9d5b0d05f3ff}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00005");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00005(final TestCaseDefinition tcd)
		{
		// Holds two step GUIDs and TEST_CASE_ID. The batch send and sessionEnded checks listed
		// above are not coded in this class but come from the parent skeleton, if anywhere.
		super(tcd);
		}
	}
