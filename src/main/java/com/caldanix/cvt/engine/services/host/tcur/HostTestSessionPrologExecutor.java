package com.caldanix.cvt.engine.services.host.tcur;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.services.types.DeviceResetMechanismSource;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.TextUtil;

/**
 * Prolog of a host test session: drains pending EGM events, starts the EGM and
 * waits for communications with the owner host to come up.
 */
public final class HostTestSessionPrologExecutor extends	HostTestSessionExecutorSkeleton
			implements DeviceResetMechanismSource {

	/**
	 * Step id handed to the skeleton for this prolog step; it is fixed and shared by every
	 * instance.
	 */
	static final GUID TEST_SESSION_PROLOG_STEP_ID = new GUID("{00000000-0000-0000-0000-000000000000}");

	/**
	 * Only constructor.
	 *
	 * @param parent this object's parent object.
	 */
	public HostTestSessionPrologExecutor(final HostTestCaseUniverseRunner parent) {

		// "tspe" and "Prolog" go to the skeleton as they stand, together with the parent runner
		// and the step id above.
		super(HostTestSessionPrologExecutor.class, "tspe", "Prolog", parent, TEST_SESSION_PROLOG_STEP_ID);

	}

	/**
	 * Runs the three steps in this fixed order: drain pending EGM events, start the EGM, then wait
	 * for comms with the owner host.
	 */
	@Override
	protected void doExecute() {

		infof("Host Test Session Prolog Executor");

		// Step 1
		waitForEventsToDrain();

		// Step 2
		startTheEgm();

		// Step 3
		waitForCommsToBeEnabled(getOwnerHostId());

	}

	/**
	 * Delegates to the parent runner, so every prolog executor under one runner reports that
	 * runner's test session id.
	 */
	@Override
	public TestSessionId getTestSessionId() {

		return getParent().getTestSessionId();

	}

	/**
	 * Starts the EGM.
	 */
	private void startTheEgm() {

		infof("Start the EGM");
		getEgm().start();

	}

	/**
	 * Will wait for communications to be established with the specified host by
	 * monitoring the communications state of the host's communications device.
	 * The loop ends once the state is ONLINE, CLOSING or LOST.
	 *
	 * <strong>Note:</strong> This routine will sleep in 2-second intervals while
	 * the communications device is CLOSED, OPENING, SYNC or OVERFLOW.  If the last
	 * commsOnLine result reports an error, the final result is set to failed and
	 * this routine returns.
	 *
	 * @param hostId the host id to wait for
	 */
	private void waitForCommsToBeEnabled(final HostId hostId) {

		// Sleeps only while the state is CLOSED, OPENING, SYNC or OVERFLOW. Any other state that
		// does not end the loop is checked again at once, without sleeping.
		infof("    Waiting for the comms to be established with host %s", hostId);
		final CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, hostId);
		infof("        comms device: %s", commsDevice);

		boolean done = false;
		while (!done) {
			infof("            Comms Device is in state %s", commsDevice.getStatus().getCommsState());
			infof("                last: %s", commsDevice.getLastCommsOnLineResult());
			switch (commsDevice.getStatus().getCommsState()) {
			case ONLINE:
			case CLOSING:
			case LOST:
				done = true;
				break;
			case CLOSED:
			case OPENING:
			case SYNC:
			case OVERFLOW:
				UberDuration.C_2_SECONDS.sleep();
				break;
			default:
				break;
			}
			// This check runs on every pass, even after the state has ended the loop. Only
			// "G2S_none" and "G2S_MSX003" let the wait go on or finish cleanly. Any other code
			// fails the session, even if the state is ONLINE.
			if (commsDevice.getLastCommsOnLineResult().equals("G2S_none") ||
					commsDevice.getLastCommsOnLineResult().equals("G2S_MSX003")) {
				// Goes back to the loop condition, so an ONLINE, CLOSING or LOST state still
				// leaves the loop here.
				continue;
			}
			errorf(
				"Communications could not be established.  This Test Session cannot be started.  Error code is %s",
				commsDevice.getLastCommsOnLineResult());

			// TODO Split this G2S specific logic out to externalized strings

			switch (commsDevice.getLastCommsOnLineResult()) {
			case "G2S_MSX001":
				stepUpdate("The host ID is not correct.  It should be %s.",
					commsDevice.getOwnerId().toDisplayable());
				showModalDialogBox("Invalid Host ID",
					TextUtil.format("The host ID is not correct.  It should be %s.",
						commsDevice.getOwnerId().toDisplayable()));
				break;
			case "G2S_MSX004":
				stepUpdate("The host responded with an incomplete/malformed XML error.");
				showModalDialogBox("Host Error",
					TextUtil.format("The host responded with an incomplete/malformed XML error." +
					" The most likely cause is that the host did not process the EGM ID of %s.",
						commsDevice.getEgmId().toDisplayable()));
				break;
			case "G2S_MSX005":
				stepUpdate("The host responded with an invalid data type error.");
				showModalDialogBox("Host Error",
						TextUtil.format("The host responded with an invalid data type error." +
							" The most likely cause is that the host did not process the EGM ID of %s.",
						commsDevice.getEgmId().toDisplayable()));
				break;
			default:
				stepUpdate("The host responded with an unexpected error code of %s.",
					commsDevice.getLastCommsOnLineResult());
				break;
			}
			// Every code other than the two accepted ones ends here. The final result is marked
			// failed and the success message below is skipped.
			setFinalResult(false);
			return;

		}

		// Reached only when the loop ends on ONLINE, CLOSING or LOST while the last result is
		// "G2S_none" or "G2S_MSX003".
		infof("        communications is up with host %s", hostId);

	}

	/**
	 * Wait for the event thread to drain before continuing
	 */
	private void waitForEventsToDrain() {

		// The drain happens before the EGM is started, so the start does not overlap with events
		// still queued on the event thread.
		getEgm().getSmartEgm().waitForEventThreadToDrain();

	}

}
