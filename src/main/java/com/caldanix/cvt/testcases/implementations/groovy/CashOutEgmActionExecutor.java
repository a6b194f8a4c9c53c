/*
 * Cashes out the player credits of the EGM under test for a DUT action and records whether it
 * worked. execute reads the player credit meter through the first enabled meters device owned by
 * the owner host, and stops at once if the read fails or the meter is zero. Otherwise it asks the
 * EGM to move the full meter value off the machine, first through an owned DFT device and, only if
 * that is absent or fails, through an owned WAT device in host-control mode. The outcome is kept
 * in handled, which isActionSuccessful returns for this method's action id.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.core.enums.DftDirection;
import com.caldanix.gsa.g2s.core.enums.WATDirection;
import com.caldanix.gsa.g2s.core.enums.WatInterfaceMode;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.DftDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;

import java.util.function.Predicate;

public class CashOutEgmActionExecutor extends ActionExecutor {
	/**
	 * This stays false until execute sets it, so a success query made before execute reports
	 * failure for this action.
	 */
	private boolean handled;
	private final DutAction.CashOutEgmMethod method;

	public CashOutEgmActionExecutor(final GroovyStep parent, final DutActionExecutor dutExecutor, final DutAction.CashOutEgmMethod method) {
		super(parent);
		this.method = method;
	}

	@Override
	protected boolean isActionSuccessful(final String actionId) {
		if (method.getActionId().equals(actionId)) {
			return handled;
		}

		return super.isActionSuccessful(actionId);
	}

	<T extends CvtEgm.BasicParams<?>> void assignParamsValues(final CvtEgm.BasicParams<T> params) {
		// Fills the fields that every EGM request here shares, so results can be tied to this test
		// case, session and step; the same comment text goes on the meter read and on both
		// transfers.
		params.comment("Fund EGM");
		params.testCaseId(getTestCaseId());
		params.testSessionId(getTestSessionId());
		params.stepId(getStepId());
	}

	@Override
	void execute() {
		// Obtain the owner host id
		// NOTE for the moment we will assume there is only one owner
		stepUpdate("                Attempting to cash out the EGM.");
		// Only the owner host id is used, so devices owned by other hosts are never considered
		// below.
		final HostId hostId = getHostId(HostType.OWNER);

		/*
		 * Check to see if the player credit meter is zero. If it is we don't need to do anything here or anywhere else.
		 */
		stepUpdate("                Checking to see if the EGM has zero player credits.");
		final G2sMeterValue creditMeter = playerCreditMeter(hostId);
		// A failed meter read counts as an unhandled cash-out, and no transfer is tried.
		if (creditMeter == null) {
			handled = false;
			return;
		}
		if (creditMeter.isZero()) {
			stepUpdate("                Player credit meter is zero.");
			handled = true;
			return;
		}

		/*
		 * Move ALL credits through a suitable DFT device if one is found. Otherwise, if a suitable WAT device is found,
		 * the transfer is executed through it.
		 */
		infof("                        Check for suitable DFT device.");
		// DFT is tried first; a missing device or an error result returns false, which falls
		// through to WAT.
		handled = attemptDftTransfer(hostId, creditMeter);
		if (handled) {
			return;
		}

		infof("                        Check for suitable WAT device.");
		handled = attemptWatTransfer(hostId, creditMeter);
	}

	private boolean attemptDftTransfer(final HostId ownerId, final G2sMeterValue creditMeter) {
		final DftDevice device = findDevice(DftDevice.class, ownerId);
		if (device != null) {
			infof("                          --- FOUND %s device ---", device);
			return dftTransfer(device, creditMeter);
		}

		return false;
	}

	private boolean attemptWatTransfer(final HostId ownerId, final G2sMeterValue creditMeter) {
		// Only WAT devices in host control mode are used
		final WATDevice device = findDevice(WATDevice.class, ownerId, d -> d.getProfile().getInterfaceMode() == WatInterfaceMode.HOST_CONTROL);
		if (device != null) {
			infof("                          --- FOUND %s device ---", device);
			return watTransfer(device, creditMeter);
		}

		return false;
	}

	private boolean dftTransfer(final DftDevice device, final G2sMeterValue creditMeter) {
		// The whole meter value is requested in one transfer in the FROM_EGM direction.
		final CvtEgm.RequestDftTransferParams params = new CvtEgm.RequestDftTransferParams(creditMeter, DftDirection.FROM_EGM);
		assignParamsValues(params);

		final CvtEgm.DftTransferResult result = getEgm().requestDftTransfer(device.getDeviceIdentifier(), params);
		if (result.isError()) {
			warnf("                          Failed DFT transfer (%s).", result.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Returns the first enabled device owned by the host, in the order getAllDevices lists them,
	 * or null if none match. The cast is unchecked and relies on getAllDevices returning instances
	 * of clazz.
	 */
	private <T extends AbstractDevice> T findDevice(final Class<T> clazz, final HostId ownerId) {
		for (AbstractDevice device : getEgm().getAllDevices(clazz)) {
			if (device.isEnabled() && device.isOwner(ownerId)) {
				return (T) device;
			}
		}

		return null;
	}

	/**
	 * The same search with an extra test applied after the enabled and ownership checks; the first
	 * device that passes all three wins.
	 */
	private <T extends AbstractDevice> T findDevice(final Class<T> clazz, final HostId ownerId, final Predicate<T> tester) {

		for (T device : getEgm().getAllDevices(clazz)) {
			if (device.isEnabled() && device.isOwner(ownerId) && tester.test(device)) {
				return device;
			}
		}

		return null;
	}

	private G2sMeterValue playerCreditMeter(final HostId ownerId) {
		// This may be null when no enabled meters device belongs to the owner, and it is passed to
		// getPlayerCreditMeter as is.
		final MetersDevice metersDevice = findDevice(MetersDevice.class, ownerId);

		final CvtEgm.GetPlayerCreditMeterParams params = new CvtEgm.GetPlayerCreditMeterParams();
		assignParamsValues(params);

		final CvtEgm.PlayerCreditMeterResult result = getEgm().getPlayerCreditMeter(metersDevice, params);
		// An error is logged and null is returned, so execute() reports failure.
		if (result.isError()) {
			warnf("                          Failed to get player credit meter (%s).", result.getMessage());
			return null;
		}

		return result.getPlayerCreditMeter();
	}

	private boolean watTransfer(final WATDevice device, final G2sMeterValue creditMeter) {
		final CvtEgm.InitiateWatTransferParams params = new CvtEgm.InitiateWatTransferParams(creditMeter, WATDirection.FROM_EGM);
		assignParamsValues(params);

		final CvtEgm.WatTransferResult result = getEgm().initiateWatRequest(device.getDeviceIdentifier(), params);
		if (result.isError()) {
			warnf("                          Failed WAT transfer (%s).", result.getMessage());
			return false;
		}

		return true;
	}
}
