package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test Case MT-AUD-00002
 */
public final class MT_AUD_00002
	extends MetersGroovyHostTestCaseSkeleton
	{
	/**
	 * Identified "Game Start" step.
	 */
	public static final GUID STEP_01 = new GUID("{01c5580c-1b69-424e-9da0-ef99570445dc}");

	/**
	 * Identified "Game End" step
	 */
	public static final GUID STEP_02 = new GUID("{023bb4e8-dfe9-4d62-9060-825d0a8c2417}");

	/**
	 * Identified "Not Payer 0" step
	 */
	public static final GUID STEP_03 = new GUID("{03159af4-d3ed-428e-93e7-e17b39252788}");

	/**
	 * Identified "Not Payer 1" step
	 */
	public static final GUID STEP_04 = new GUID("{04651c3b-c514-4f3d-8b81-98ad4bcc42fc}");

	/**
	 * Identified "Cash Out" step
	 */
	public static final GUID STEP_05 = new GUID("{05f8bbdf-d68f-45f2-8280-4a278e455dc6}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-AUD-00002");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_AUD_00002(final TestCaseDefinition tcd)
		{
		// Holds only constants. Each step GUID begins with its step number (STEP_03 starts with
		// 03), as every step constant in these files does.
		super(tcd);
		}
	}
