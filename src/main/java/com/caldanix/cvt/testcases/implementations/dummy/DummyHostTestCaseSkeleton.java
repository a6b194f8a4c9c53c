/*
 * Abstract base for host-side dummy test cases that only hands its test case definition to
 * DummyTestCaseSkeleton.
 */
package com.caldanix.cvt.testcases.implementations.dummy;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

public abstract class DummyHostTestCaseSkeleton extends DummyTestCaseSkeleton {

	protected DummyHostTestCaseSkeleton(final TestCaseDefinition tcd) {
		super(tcd);
	}
}
