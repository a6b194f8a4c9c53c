/*
 * Checks each descriptor list for devices whose class is host owned, and fails when such a
 * device's deviceId differs from its ownerId. The test case answers transcript markers as ignored
 * and leaves every other decision to its superclass. The single step keeps no state between
 * messages, so each descriptor list is judged on its own.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00033 extends CommunicationsContinuousTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{6f8e9955-ebc1-468d-8fc6-1cfaa418b261}");

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00033");

	@ClassUtil.NewInstanceConstructor
	public CM_COR_00033(final TestCaseDefinition tcd) {
		super(tcd);
	}

	//
	// ContinuousTestCaseSkeleton
	// ==========================
	//
	@Override
	public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
		//--------------------------------------------------------------------------------
		// Ignore a transcript marker

		if (request.isTranscriptMarker()) {
			return true;
		}
		// Everything other than a transcript marker falls through to the inherited decision.
		return super.ignoreCommand(request);
	}

	//
	// Step01
	// ======
	//
	// A host owned device must have a deviceId equal to its ownerId.

	public static class Step01 extends ContinuousTestCaseStep {

		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
			super(parent, STEP_01, tcd);
		}

		@Override
		protected void processMessage(final ContinuousTestEngineRequest request) {

			// Any other command is passed over without a check.
			if (request.isCommand(CommunicationsDescriptorList.class)) {
				final CommunicationsDescriptorList cmd = request.getCommandGeneric();

				for (final G2sDeviceDescriptor descriptor : cmd.getDescriptors()) {
					// Devices of classes that are not host owned are skipped, whatever their IDs.
					if (!descriptor.getDeviceIdentifier().getDeviceClass().isHostOwned()) {
						continue;
					}
					// The check compares raw values, so deviceId 2 with ownerId 2 passes and
					// deviceId 1 with ownerId 2 fails.
					if (descriptor.getDeviceIdentifier().getDeviceId().getValue() != descriptor.getOwnerId().getValue()) {
						// Device id must match owner ID
						
						addFailure("E-CM-00027", request);
						setComment(request.getMessageId(),"The deviceId of host owned device does not equal the owner's host ID");
					}
				}
			}
		}
	}
}
