package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmTestCaseSkeleton;

/**
 * Base class for all egm-side GamePlay test cases written in Groovy.
 * 
 *
 */
public abstract class GamePlayGroovyEgmTestCaseSkeleton extends GroovyEgmTestCaseSkeleton
{
	//========================================================================================
	// these are the exceptions that can be thrown by the EGM
	//========================================================================================
	public static final String E_GP_00001 = "E-GP-00001";
	public static final String E_GP_00002 = "E-GP-00002";
	public static final String E_GP_00003 = "E-GP-00003";
	public static final String E_GP_00004 = "E-GP-00004";
	/**
	 * Each value is "E-GP-" plus the digits in the constant name; E_GP_00012 holds "E-GP-00012".
	 */
	public static final String E_GP_00012 = "E-GP-00012"; // invalid d/h

	public static final String E_GP_00013 = "E-GP-00013"; // non Zero start URL.

	/**
	 * Protected on an abstract class, so only EGM-side subclasses such as GP_COR_00027 create
	 * instances.
	 */
	protected GamePlayGroovyEgmTestCaseSkeleton(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
