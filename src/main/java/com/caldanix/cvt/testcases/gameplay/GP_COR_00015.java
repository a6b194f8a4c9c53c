package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * General service
 * GP-COR-00015
 * EGM receives a GPInfoAck command and sends a command response with a commandSuccess element 
 * indicating success and a commandResponse element containing a configurationComplete element 
 * reporting whether the local EGM configuration is complete or not.
 *
 */
public final class GP_COR_00015 extends GamePlayGroovyHostTestCaseSkeleton
{
	/**
	 * Matches the class name with underscores as hyphens: GP_COR_00015 gives "GP-COR-00015".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00015");

	// steps
	public static final GUID STEP_01 = new GUID("{01ae3007-f0d7-4b3f-aadc-55ebe4e0e7f7}");     // sending the basic gamePlay.gpInfoAck

	/**
	 * The definition goes unchanged to the base class; this class holds no instance state of its
	 * own.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00015(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
