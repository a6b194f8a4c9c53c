package com.caldanix.cvt.testcases.implementations.standard;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.TcdImplementation;

/**
 * Standard host-side test case.
 */
public abstract class StandardTestCaseSkeleton extends TcdImplementation
	{
	/**
	 * Main constructor
	 *
	 * @param me
	 *     The class of the test case derived from this class
	 * @param tcd
	 *     The test case definition associated with this test case
	 */
	protected StandardTestCaseSkeleton(final Class<? extends TcdImplementation> me,
									   final TestCaseDefinition tcd)
		{
		// Passes the concrete test case class up explicitly.
		super(me, tcd);
		}

	/**
	 * Main constructor
	 *
	 * @param tcd
	 *     The test case definition associated with this test case
	 */
	protected StandardTestCaseSkeleton(final TestCaseDefinition tcd)
		{
		// For subclasses that do not pass their own class.
		super(tcd);
		}
	}
