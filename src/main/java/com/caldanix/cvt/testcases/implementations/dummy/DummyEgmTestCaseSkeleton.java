/*
 * Abstract base for EGM-side dummy test cases that only passes its test case definition up to
 * DummyTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.implementations.dummy;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

public abstract class DummyEgmTestCaseSkeleton extends DummyTestCaseSkeleton {
	protected DummyEgmTestCaseSkeleton(final TestCaseDefinition tcd) {
		super(tcd);
	}
}
