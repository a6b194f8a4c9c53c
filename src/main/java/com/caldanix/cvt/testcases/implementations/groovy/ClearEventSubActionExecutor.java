/*
 * Sends an eventHandler clearEventSub request to the action's target device. The target is looked
 * up in the step context, and each event subscription of the action becomes a filter whose device
 * id comes from evaluating its template. The command then goes to the target's owner host using
 * the action's timeout, time-to-live and delivery-attempt templates, without being forced through
 * the channel.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.ClearEventSubAction;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerEventSubFilter;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerSupportedEventImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ClearEventSubActionExecutor extends ActionExecutor {
	private final ClearEventSubAction action;

	public ClearEventSubActionExecutor(final GroovyStep parent, final ClearEventSubAction action) {
		super(parent);
		this.action = action;
	}

	@Override
	public void execute() {
		final AbstractDevice targetDevice = getContext().getDevice(action.getTargetId());
		final UnitTestData unitTestData = getUnitTestData(action);

		infof("    ClearEventSubActionExecutor#execute");
		infof("        targetDevice      : %s", targetDevice);
		infof("        action            : %s", action);
		// This call picks the UnitTestData overload of infof, so the line appears only inside
		// Eclipse.
		infof("        unitTestData      : %s", unitTestData);

		final EventHandlerClearEventSub command = new EventHandlerClearEventSub(targetDevice, toEventSubs());
		command.setComment(action.getComment());

		// Through the seven-argument overload, both forceThroughChannel and directSend are false;
		// a non-numeric time-to-live or delivery-attempts template throws before anything is sent.
		final SendRequestResult result = sendRequest(targetDevice.getOwnerId(), command, action.getTimeout(), action.getTimeToLive(), action.getMaxDeliveryAttempts(), false,
				unitTestData);

		infof("        * Sent %s: %s", command, result);
	}

	private Collection<? extends EventHandlerEventSubFilter> toEventSubs() {
		final List<EventHandlerEventSubFilter> result = new ArrayList<>();

		for (ClearEventSubAction.EventSub eventSub : action.getEventSubs()) {
			// The device id is a template, evaluated once per subscription in list order, while
			// the device class and event code are used as given. An action with no subscriptions
			// sends an empty list.
			final String deviceId = execute(eventSub.getDeviceId());

			result.add(new EventHandlerSupportedEventImpl(eventSub.getDeviceClass(), DeviceId.getInstance(deviceId), eventSub.getEventCode()));
		}

		return result;
	}
}
