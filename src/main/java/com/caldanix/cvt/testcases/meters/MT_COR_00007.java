/*
 * Registers test case MT-COR-00007 on the meters Groovy EGM skeleton with only an id constant and
 * no step GUIDs.
 */
package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.utils.ClassUtil;

/**
 * Test case MT-COR-00007
 */
public class MT_COR_00007
	extends MetersGroovyEgmTestCaseSkeleton
	{
	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00007");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00007(final TestCaseDefinition tcd)
		{
		// Forwards the definition unchanged.
		super(tcd);
		}
	}
