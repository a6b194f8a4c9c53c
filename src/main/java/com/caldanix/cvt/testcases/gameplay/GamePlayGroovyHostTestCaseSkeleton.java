package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyHostTestCaseSkeleton;

/**
 * Base class for all host-side GamePlay test cases written in Groovy.
 */
public abstract class GamePlayGroovyHostTestCaseSkeleton extends GroovyHostTestCaseSkeleton
{
	/**
	 * Protected on an abstract class, so instances exist only through host-side subclasses such as
	 * GP_COR_00015.
	 */
	protected GamePlayGroovyHostTestCaseSkeleton(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
