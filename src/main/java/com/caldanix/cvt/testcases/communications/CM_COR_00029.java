package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetTransportOptions;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSoapError;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsTransportOptions;
import com.caldanix.gsa.g2s.core.types.EgmId;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00029 extends CommunicationsContinuousTestCaseSkeleton {

	public static final GUID    STEP_01                  = new GUID("{1ed3201c-2044-480a-8c66-b22392ff0685}");

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00029");

	@ClassUtil.NewInstanceConstructor
	public CM_COR_00029(final TestCaseDefinition tcd) {
		super(tcd);
	}

	//
	// Step01
	// ======
	//
	// The device EGM ID matches the EGM ID used by the application.

	public static class Step01 extends ContinuousTestCaseStep {

		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
			super(parent, STEP_01, tcd);
		}

		@Override
		protected void processMessage(final ContinuousTestEngineRequest request) {

			// A soapError is always reported as a wrong EGM ID

			if (request.isCommand(CommunicationsSoapError.class)) {
				// Checked before every ignore rule, so a soapError fails even when it is
				// intentional, comes from the host or uses the testing EGM ID.
				addFailure("E-CM-00002", request,"endpointId",request.getEgmId());
				setComment(request.getMessageId(), "The EGM ID %s is wrong.", request.getEgmId());
				return;
			}

			// Ignore intentional errors

			if (request.isErrorIntentional()) {
				return;
			}

			// Ignore messages from the host

			if (request.isFromHost()) {
				return;
			}

			// Ignore transcript markers

			if (request.isTranscriptMarker()) {
				return;
			}

			// Ignore getTransportOptions and transportOptions commands

			if (request.isCommand(CommunicationsGetTransportOptions.class)) {
				return;
			}

			if (request.isCommand(CommunicationsTransportOptions.class)) {
				return;
			}

			// Ignore commands with an undecipherable EGM ID

			if (request.getEgmId().equals(EgmId.UNDECIPHERABLE)) {
				return;
			}

			// Ignore the CVT testing EGM ID

			if (request.getEgmId().equals(CM_COR_00017.EGM_ID_CVT_TESTING)) {
				return;
			}

			// Only EGM messages that passed every ignore rule get here. Matching getEgmId() is the
			// one passing outcome, and the failure reports the message's own EGM ID.
			if (request.getEgmId().equals(getEgmId())) {
				return;
			}
			addFailure("E-CM-00002", request,"endpointId",request.getEgmId());
			setComment(request.getMessageId(), "The EGM ID %s is wrong.", request.getEgmId());

		}
	}
}
