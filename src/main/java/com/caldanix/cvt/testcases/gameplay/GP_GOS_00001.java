package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * 03 Gaming Operations Service
 * GP-GOS-00001: gamePlay.gameStart
 * Verify device responds to gamePlay.gameStart correctly.
 *
 */
public class GP_GOS_00001 extends GamePlayGroovyEgmTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_GOS_00001 gives "GP-GOS-00001".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-GOS-00001");

	/**
	 * GUID prefixes "01" and "02" repeat the step numbers; new steps keep that pattern.
	 */
	public static final GUID STEP_01 = new GUID("{013cb832-4f9b-4309-a3a9-2a85884e20cd}");    // send gamePlay.gameStart command
	public static final GUID STEP_02 = new GUID("{02e0ef28-55a9-48ea-841b-d21282658f27}");    // response received with success

	@ClassUtil.NewInstanceConstructor
	public GP_GOS_00001(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
