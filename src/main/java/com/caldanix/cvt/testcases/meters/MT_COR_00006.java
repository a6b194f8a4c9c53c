package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test Case MT-COR-00006
 *
 * REMARKS:
 * - For MT-COR-00006 we need to implement a number of steps to determine that the meters values
 * reported back from the EGM for a single session.
 *
 * STEP DETAILS:
 * 1. This step is instrumented to determine that two devices which will be using a meterSubscriptionItem
 * do in fact get concurrent sessions with the CRM.
 * 2. From then on, for every meter received in the session, determine that the rate, meter value and range
 * have not changed during the session, that only one subType has been sent the duration attribute and
 * finally that the endpoint of each session is a ending session message (clear subscription list or sessionEnded flag)
 *
 */
public class MT_COR_00006
	extends MetersGroovyEgmTestCaseSkeleton
	{
	/**
	 * Notification Time Period step
	 */
	public static final GUID STEP_01 = new GUID("{01671a00-2463-4a22-91da-b64938e95647}");

	/**
	 *  "Batch Send" + (endSessionMessage) step
	 */
	public static final GUID STEP_02 = new GUID("{02e5b0e9-680b-4799-bcfe-322d7d3af04c}");

	/**
	 * Maximum the Batch Notification step
	 */
	public static final GUID STEP_03 = new GUID("{034a6f9b-a183-4022-a93d-1f46d9b434c0}");

	/**
	 * GameDenomMeters step
	 */
	public static final GUID STEP_04 = new GUID("{045419ea-69f2-4de4-83ef-28735bf4ab85}");

	/**
	 * WagerMeters step
	 */
	public static final GUID STEP_05 = new GUID("{05639ba8-df35-40c6-9501-2bf472849d30}");

	/**
	 * Currency step
	 */
	public static final GUID STEP_06 = new GUID("{0610419a-6f33-481e-bd49-02796a0a9908}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00006");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00006(final TestCaseDefinition tcd)
		{
		// Declares six step GUIDs, STEP_01 to STEP_06, each starting with its step number. The
		// step details above cover only the first two. This class adds no checks and inherits all
		// behaviour from MetersGroovyEgmTestCaseSkeleton.
		super(tcd);
		}
	}
