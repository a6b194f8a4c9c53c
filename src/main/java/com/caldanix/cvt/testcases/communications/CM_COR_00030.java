package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetTransportOptions;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsTransportOptions;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00030 extends CommunicationsContinuousTestCaseSkeleton {

	public static final GUID    STEP_01                  = new GUID("{56895d89-f5c9-4148-8d52-e30399d7a71e}");

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00030");

	@ClassUtil.NewInstanceConstructor
	public CM_COR_00030(final TestCaseDefinition tcd) {
		super(tcd);
	}

	//
	// Step01
	// ======
	//
	// commandId must not decrease from one command sent to the host to the next, starting from the last commsOnLine.

	public static class Step01 extends ContinuousTestCaseStep {

		/**
		 * Baseline for the next comparison. It starts at 0, so before any commsOnLine the first
		 * command is compared against 0.
		 */
		private long lastCommandId = 0;

		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
			super(parent, STEP_01, tcd);
		}
		/**
		 * Only EGM-originated commands that are neither responses nor notifications are left. Any
		 * of the others would break the sequence being checked.
		 */
		@Override
		public boolean ignoreCommand(final ContinuousTestEngineRequest request) {

			// Step works on messages from the EGM, so ignore those from the host.

			if (request.isFromHost()) {
				return true;
			}

			// Ignore saveMe

			if (request.isCommand(G2SACKSaveMe.class)) {
				return true;
			}

			//--------------------------------------------------------------------------------
			// Unsolicited messages

			// Ignore a transcript marker

			if (request.isTranscriptMarker()) {
				return true;
			}

		
			// Ignore getTransportOptions and transportOptions commands

			if (request.isCommand(CommunicationsTransportOptions.class)) {
				return true;
			}

			if (request.isCommand(CommunicationsGetTransportOptions.class)) {
				return true;
			}

			//--------------------------------------------------------------------------------
			// Responses to host commands
			
			// Ignore responses

			if (request.isResponse()) {
				return true;
			}

			//--------------------------------------------------------------------------------
			// EGM commands

			// Ignore notifications

			if (request.isNotification()) {
				return true;
			}
			
			return false;
		}
		@Override
		protected void processMessage(final ContinuousTestEngineRequest request) {

			if (request.isCommand(CommunicationsCommsOnLine.class)){
				// commsOnLine sets the baseline without being compared, so the ID may drop across
				// a new commsOnLine.
				lastCommandId = request.getCommandId();
				return;
			}
			
			// Command ID must not be lower than the previous one

			if (request.getCommandId() < lastCommandId) {
				// The comparison is strict, so equal IDs pass. Example: 5, 5, 4 fails once, at 4.
				addFailure("E-CM-00007", request,"commandId",request.getCommandId(),"lastCommandId",lastCommandId);
				setComment(request.getMessageId(), "The commandId %s is not increasing.", request.getCommandId());
			}
			// Updated even after a failure, so one drop is reported once and not on every later
			// command. Example: 9, 4, 5 fails only at 4.
			lastCommandId = request.getCommandId();
		}
	}
}
