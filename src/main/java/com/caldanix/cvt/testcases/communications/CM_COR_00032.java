package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import java.util.Set;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public class CM_COR_00032 extends CommunicationsContinuousTestCaseSkeleton {

	public static final GUID STEP_01 = new GUID("{4220c1bc-e652-4662-b793-c78f9d4ae287}");

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00032");

	@ClassUtil.NewInstanceConstructor
	public CM_COR_00032(final TestCaseDefinition tcd) {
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
		return super.ignoreCommand(request);
	}

	//
	// Step01
	// ======
	//
	// For each newly added/removed device (compare deviceList received within
	// this session against the previous deviceList), all other device IDs per
	// device class must maintain their device ID and not be removed.

	public static class Step01 extends ContinuousTestCaseStep {

		/**
		 * The deviceReset flag of the most recent commsOnLine decides whether a changed structure
		 * fails. Nothing is compared until one has been seen.
		 */
		private CommunicationsCommsOnLine lastCommsOnLine;
		/**
		 * Not cleared by a new commsOnLine, so the first list of a new session is compared with
		 * the last list of the previous one.
		 */
		private CommunicationsDescriptorList   lastDescriptorList;

		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
			super(parent, STEP_01, tcd);
		}

		@Override
		protected void processMessage(final ContinuousTestEngineRequest request) {
			
			if (request.isCommand(CommunicationsCommsOnLine.class)) {
				lastCommsOnLine = request.getCommandGeneric();
				return;
			}
			if (lastCommsOnLine == null){
				return;
			}

			if (request.isCommand(CommunicationsDescriptorList.class)) {

				if (lastCommsOnLine != null && lastDescriptorList != null) {
					// This is a set difference: descriptors equal in both lists drop out. Only old
					// descriptors that changed or were removed remain.
					final Set<G2sDeviceDescriptor> originalDevices = CollectionUtil.newSet("orignalDevices",G2sDeviceDescriptor.class);
					originalDevices.addAll(lastDescriptorList.getDescriptors());
				
					// Filter out any devices that exist in both device lists and are
					// therefore the same
	
					final CommunicationsDescriptorList cmd = request.getCommandGeneric();
					originalDevices.removeAll(cmd.getDescriptors());

					// Determine if any original devices differ from the new list
					
					if (!originalDevices.isEmpty() && !lastCommsOnLine.isDeviceReset()) {
	
						// When commsOnLine.deviceReset is not true and the device structure is not identical, fail the test each time a deviceIdentifier has
						// not maintained its deviceId from one deviceList to another.
						//
						// Fail for each remaining original device whose identifier exists in both device lists
							
						for (final G2sDeviceDescriptor originalDevice : originalDevices) {			
							// Only remaining descriptors whose identifier is still in the new list
							// fail, so removing a device alone does not. Example: old {A, B, C},
							// new {A, B'} where B' has B's identifier but a different descriptor:
							// B fails and C does not.
							if (lastDescriptorList.getDescriptor(originalDevice.getDeviceIdentifier())!=null){
								if (cmd.getDescriptor(originalDevice.getDeviceIdentifier())!=null){
									addFailure("E-CM-00003", request,"deviceClass",originalDevice.getDeviceIdentifier().getDeviceClass(),"deviceId",originalDevice.getDeviceIdentifier().getDeviceId());
									setComment(request.getMessageId(),"If the device structure is not identical and commsOnLine.deviceReset is false.");
								}
							}
						}
					}
				}
				// The current list becomes the baseline whether or not it failed. The very first
				// list is only stored.
				lastDescriptorList = request.getCommandGeneric();
			}
		}
	}
}
