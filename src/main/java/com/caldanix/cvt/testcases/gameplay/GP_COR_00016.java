package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * GP-COR-00016 - General service
 * Host sends to EGM a GPInfoAck command that contains a session index. 
 * Next, the host sends a GPInfoAck command that contains the same session 
 * index but a different payload. Verify that the EGM supports replay detection. 
 */
public final class GP_COR_00016 extends GamePlayGroovyHostTestCaseSkeleton
{
	
	/**
	 * Follows the class name, so GP_COR_00016 becomes "GP-COR-00016".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00016");

	// steps
	public static final GUID STEP_01 = new GUID("{01c0f633-19ee-4656-ab88-c69c66b3ec41}");     // sending the basic  gamePlay.gpInfoAck

	/**
	 * The class is final and defines no methods, so all instance behaviour is inherited from the
	 * base class.
	 */
	@ClassUtil.NewInstanceConstructor
	public GP_COR_00016(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
