/*
 * Checks, across a continuous stream of messages, that each device listed in a descriptor list
 * refers to a host found in the most recently seen host list. Two independent steps each keep
 * their own copy of that list: Step01 checks owner IDs and stores any host list message, while
 * Step02 checks config hosts and stores only host lists that are responses. A descriptor list that
 * arrives before a step has stored any host list is not checked by that step. Transcript markers
 * are answered as ignored at the test-case level.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class CM_COR_00027 extends CommunicationsContinuousTestCaseSkeleton {

	/**
	 * Each step passes its identifier to its superclass constructor, which ties the step to this
	 * test case.
	 */
	public static final GUID    STEP_01                  = new GUID("{ad9b5385-319f-4b19-916d-1b4aacc55293}");
	public static final GUID    STEP_02                  = new GUID("{27635069-b862-4472-bd07-7e25520ef8e8}");

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00027");

	@ClassUtil.NewInstanceConstructor
	public CM_COR_00027(final TestCaseDefinition tcd) {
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
	//
	// All devices have an owner.
	//
	// If ownerId is not -1, then ownerId must exist within the last host list.

	public static class Step01 extends ContinuousTestCaseStep {

		/**
		 * Replaced by every CommConfigCommHostList, whether or not it is a response, and null
		 * until the first one arrives.
		 */
		private CommConfigCommHostList lastHostList = null;

		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
			super(parent, STEP_01, tcd);
		}

		@Override
		protected void processMessage(final ContinuousTestEngineRequest request) {

			// The host list test comes before the null test so that the first host list is stored
			// rather than skipped.
			if (request.isCommand(CommConfigCommHostList.class)) {
				lastHostList = request.getCommandGeneric();
				return;
			}
			if (lastHostList == null) {
				return;
			}
			if (!request.isCommand(CommunicationsDescriptorList.class)) {
				return;
			}
			final CommunicationsDescriptorList cmd = request.getCommandGeneric();

			for (final G2sDeviceDescriptor descriptor : cmd.getDescriptors()) {
				// An ownerId of -1 is exempt, and otherwise a non-null getHost result counts as
				// the owner being listed; with hosts 1 and 2 in the last list, ownerId 2 passes
				// and ownerId 5 fails.
				if (descriptor.getOwnerId().getValue() == -1 || lastHostList.getHost(descriptor.getOwnerId()) != null) {
					continue;
				}

				// Each failing descriptor adds its own failure, so one descriptor list can fail
				// several times, and setComment is called again on the same message ID for each
				// one.
				addFailure("E-CM-00005", request);
				setComment(request.getMessageId(), "The device %s does not have an owner.", descriptor.getDeviceIdentifier());
			}
		}
	}

	//
	// Step02
	// ======
	//
	//
	// All devices have a configuration host.
	//
	// If configHost is not -1, then configHost must be included within the last
	// host list returned in a response.

	public static class Step02 extends ContinuousTestCaseStep {

		/**
		 * Unlike Step01, only a host list that is a response updates this field.
		 */
		private CommConfigCommHostList lastHostList = null;

		@ClassUtil.NewInstanceConstructor
		public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
			super(parent, STEP_02, tcd);
		}

		@Override
		protected void processMessage(final ContinuousTestEngineRequest request) {

			if (request.isCommand(CommConfigCommHostList.class) && request.isResponse()) {
				lastHostList = request.getCommandGeneric();
				return;
			}
			if (lastHostList == null) {
				return;
			}
			if (!request.isCommand(CommunicationsDescriptorList.class)) {
				return;
			}
			final CommunicationsDescriptorList cmd = request.getCommandGeneric();

			for (final G2sDeviceDescriptor descriptor : cmd.getDescriptors()) {
				// A configHost of -1 is exempt; any other value must resolve to a host in the
				// stored list.
				if (descriptor.getConfigHost().getValue() == -1 || lastHostList.getHost(descriptor.getConfigHost()) != null) {
					continue;
				}

				// The failure carries the displayable device identifier and the unresolved config
				// host as its details.
				addFailure("E-CM-00029", request,"device", descriptor.getDeviceIdentifier().toDisplayable(),"configuratorId",descriptor.getConfigHost());
				setComment(request.getMessageId(), "The device %s does not have a valid config host.", descriptor.getDeviceIdentifier());
			}
		}
	}
}
