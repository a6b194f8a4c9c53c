package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test case MT-COR-00009
 *
 * If onSubscribe is true and the MeterInfo is periodic -> send the notification immediately.
 * If a periodic subscription subs002 already exists, delete it, create a new one and deliver the
 * notification immediately.
 */
public class MT_COR_00009
	extends MetersGroovyEgmTestCaseSkeleton
	{

	/**
	 * Identified "Check HostId = AllHosts"
	 */
	public static final GUID STEP_01 = new GUID("{01dc558b-6509-44d5-b45d-d0ddafd23f2b}");

	/**
	 * Identified "Check HostId < -1 -> InvalidHost"
	 */
	public static final GUID STEP_02 = new GUID("{022fe957-e822-446f-b76c-22638da46d9c}");

	/**
	 * Identified "Check No Duplicate subscriptions"
	 */
	public static final GUID STEP_04 = new GUID("{045219e0-8d76-4a4b-a84f-4e6e53fd49dd}");

	/**
	 * Identified "Check No Duplicate subscriptions"
	 */
	public static final GUID STEP_05 = new GUID("{054f563e-a872-4d9b-9ad5-1e3ee289ce1b}");

	/**
	 * Identified "Check PlayerAlert"
	 */
	public static final GUID STEP_06 = new GUID("{063ee7d9-0564-43da-910c-13bc105abc46}");

	/**
	 * 	Identified "Check PlayerAlert + GAT"
	 */
	public static final GUID STEP_08 = new GUID("{0822f4de-a69b-406d-a3a2-8ced54b80db5}");

	/**
	 * 	Identified "Check Inactive Device Class Fails"
	 */
	public static final GUID STEP_09 = new GUID("{0986c740-9dd7-4481-9a1b-db9dd5be8664}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00009");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00009(final TestCaseDefinition tcd)
		{
		// Step numbers 03 and 07 have no constant. STEP_04 and STEP_05 share a description but
		// have distinct GUIDs, each beginning with its step number. No checks are coded in this
		// class.
		super(tcd);
		}
	}
