/*
 * Declares the deprecated test case MT-COR-00008 on the meters Groovy EGM skeleton, with its id
 * and two step GUIDs as constants. It adds no behaviour of its own.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test case MT-COR-00008
 */
@Deprecated
public class MT_COR_00008
	extends MetersGroovyEgmTestCaseSkeleton
	{
	/**
	 * Identified "no steps"
	 */
	public static final GUID STEP_01 = new GUID("{01b1fe63-59b7-47f1-a4aa-157cde5f1ba0}");

	/**
	 * Identified "no steps"
	 */
	public static final GUID STEP_02 = new GUID("{028ecf7b-5fd1-4d28-9520-0f64d25378f7}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00008");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00008(final TestCaseDefinition tcd)
		{
		// All behaviour comes from MetersGroovyEgmTestCaseSkeleton, which receives the definition
		// unchanged.
		super(tcd);
		}
	}
