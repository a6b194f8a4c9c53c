package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * GP-COR-00032: General Service, replay attack behaviour.
 * <br/><br/>
 * When the same gpInfoRequest/gpInfoContinue/infoPayLoad/messageId is received the same response 
 * (commandResponse/responsePayload/messageId) should be received.
 * <br/><br/>
 * <b>NOTE:</b> This shall be automatically handled by the CVT by resending the last message we sent as-is (if it was 
 * of request/response type)
 *
 */
public class GP_COR_00032 extends GamePlayGroovyEgmTestCaseSkeleton
{
	/**
	 * Identifier mirrors the class name: GP_COR_00032 gives "GP-COR-00032".
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-COR-00032");

	/**
	 * Step GUIDs start with their step number in hex digits, "01" and "02".
	 */
	public static final GUID STEP_01 = new GUID("{010598c4-87d7-47a0-867f-49d572794dac}");    // send gamePlay.gpInfoRequest event, receiving ack and info payload.
	/**
	 * A separate GUID, so the repeated request and its reply are recorded apart from the first.
	 */
	public static final GUID STEP_02 = new GUID("{02bd1d94-1555-4dc5-8afd-8bee7a8d7de6}");    // send gamePlay.gpInfoRequest event again, receiving same ack and info payload.

	@ClassUtil.NewInstanceConstructor
	public GP_COR_00032(final TestCaseDefinition tcd)
	{
		super(tcd);
	}
}
