package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test case MT-COR-00002
 *
 * REMARKS:
 * - For MT-COR-00002 check all outgoing command to check for the correct
 * metersType's and metersSubTypes.
 *
 * - Set the metersType and the metersId to 0 (from 0000)
 *
 * IMPLEMENTATION:
 * - Check all meters commands to see if all devices in the metersMetersOnList have the device that
 * is sent from the CRM
 * - -1 means All Devices (DeviceId + DeviceClass)
 */
public class MT_COR_00002
	extends MetersGroovyEgmTestCaseSkeleton
	{
	/**
	 * Identified "no steps"
	 */
	public static final GUID STEP_01 = new GUID("{01c0ea90-0afc-4238-bb90-a35d4d3c5477}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00002");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00002(final TestCaseDefinition tcd)
		{
		// Holds only constants, with behaviour inherited from MetersGroovyEgmTestCaseSkeleton.
		// STEP_01 is described as "no steps" but still has its own GUID.
		super(tcd);
		}
	}
