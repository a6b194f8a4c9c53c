/*
 * Checks that messages from the EGM carry dateTime values that never go backwards from one message
 * to the next, with a commsOnLine restarting the sequence. The test case filters the stream first,
 * ignoring saveMe messages, transcript markers, anything not from the EGM, intentional errors and
 * session retries. Only what passes those filters and the inherited rule is left for the step. The
 * step then compares each remaining message's dateTime with the one it last stored, and stores the
 * new one.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import java.util.Calendar;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;

public final class CM_COR_00031 extends CommunicationsContinuousTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{87171ae8-1eb2-4e0d-a2c0-03b6ecdf261b}");

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00031");

	@ClassUtil.NewInstanceConstructor
	public CM_COR_00031(final TestCaseDefinition tcd) {
		super(tcd);
	}

	/**
	 * Each early return excludes one kind of message from the ordering check, so only requests
	 * that pass every filter reach the inherited decision.
	 */
	@Override
	public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
		//--------------------------------------------------------------------------------
		// Unsolicited messages

		// Ignore SaveMe
		
		if (request.isCommand(G2SACKSaveMe.class)) {
			return true;
		}

		// Ignore a transcript marker
		
		if (request.isTranscriptMarker()) {
			return true;
		}

		//--------------------------------------------------------------------------------
		// Ignore messages not from the EGM

		
		if (!request.isFromEgm()){
			return true;
		}
			
		//--------------------------------------------------------------------------------
		// Ignore intentional errors

		if (request.isErrorIntentional()){
			return true;
		}
	
		//--------------------------------------------------------------------------------
		// EGM commands

		// Ignore session retries
		
		if (request.isSessionRetry()) {
			return true;
		}
		
		//--------------------------------------------------------------------------------
		// Otherwise defer to the default handling
		return super.ignoreCommand(request);
	}

	/**
	 * The stored baseline begins at DateUtil.ZERO_CALENDAR and is replaced by every message the
	 * step processes, including a failing one.
	 */
	public static class Step01 extends ContinuousTestCaseStep {

		//--------------------------------------------------------------------------------
		// Last timestamp

		private Calendar lastDateTime = DateUtil.ZERO_CALENDAR;

		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
			super(parent, STEP_01, tcd);
		}

		/**
		 * With messages at 10:00, 10:05 and 10:03, the third fails and becomes the baseline, so a
		 * following 10:04 passes; a commsOnLine at 09:00 resets the baseline without being
		 * compared.
		 */
		@Override
		protected void processMessage(final ContinuousTestEngineRequest request) {

			//--------------------------------------------------------------------------------
			// A commsOnLine is not compared, it only restarts the sequence

			if (!request.isCommand(CommunicationsCommsOnLine.class)) {

				// Fail if the timestamp is earlier than the previous one

				if (DateUtil.before(request.getDateTime(), lastDateTime)) {
					// Both times and the command ID are logged before the failure is recorded, to
					// show which pair broke the ordering.
					debugf("Previous Date Time : %s",lastDateTime);
					debugf("Current date time : %s",request.getDateTime());
					debugf("Current command ID : %s",request.getCommandId());

					// The failure carries both the offending dateTime and the baseline it was
					// compared with.
					addFailure("E-CM-00008", request, "dateTime", request.getDateTime(),"lastDateTime",lastDateTime);
					setComment(request.getMessageId(), "The dateTime %s is not increasing per command in command ID order.", request.getDateTime());
				}
			}

			//--------------------------------------------------------------------------------
			// Update last timestamp

			lastDateTime = request.getDateTime();
			// The check runs on the value just stored and names the command class whose dateTime
			// is null.
			ValidateUtils.notNull(lastDateTime, "dateTime of %s is null", request.getCommand().getClass());
			// Logs the new baseline together with its command and message IDs, so a later failure
			// can be traced back to the message that set it.
			debugf("Setting previous date time : %s",lastDateTime);
			debugf("Setting previous command ID : %s - %s",request.getCommandId(),request.getMessageId());
		}
	}

}
