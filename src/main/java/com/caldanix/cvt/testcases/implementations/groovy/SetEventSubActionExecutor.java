/*
 * Sends an event-handler set-subscription command to a target device as one step of a Groovy test.
 * execute resolves the target device and unit test data from the action, builds the command from
 * toEventSubs, then sends it through the inherited sendRequest using the action's timeout, time to
 * live and delivery-attempt limit. toEventSubs evaluates each subscription's device id expression
 * before building one subscription object per entry, so the subscribed ids can be computed at run
 * time.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.SetEventSubAction;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscriptionImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SetEventSubActionExecutor extends ActionExecutor {
    private final SetEventSubAction action;

    public SetEventSubActionExecutor(final GroovyStep parent, final SetEventSubAction action) {
        super(parent);

        this.action = action;
    }

    @Override
    public void execute() {
        final AbstractDevice targetDevice = getContext().getDevice(action.getTargetId());
        final UnitTestData unitTestData = getUnitTestData(action);

        infof("    SetEventSubActionExecutor#execute");
        infof("        target device     : %s", targetDevice);
        infof("        action            : %s", action);
        infof("        unitTestData      : %s", unitTestData);

        final EventHandlerSetEventSub command = new EventHandlerSetEventSub(targetDevice, toEventSubs());
        command.setComment(action.getComment());

        // The request goes to the target device's owner, and the false argument is passed to
        // sendRequest as given; the returned result is only logged, not checked.
        final SendRequestResult result = sendRequest(
            targetDevice.getOwnerId(),
            command,
            action.getTimeout(),
            action.getTimeToLive(),
            action.getMaxDeliveryAttempts(),
            false,
            unitTestData);

        infof("        * Sent %s: %s", command, result);
    }

    private Collection<? extends EventHandlerDeviceEventSubscription> toEventSubs() {
        final List<EventHandlerDeviceEventSubscription> result = new ArrayList<>();

        // An empty eventSubs list gives an empty collection, and the command is still built and
        // sent with no subscriptions.
        for(final SetEventSubAction.EventSub eventSub: action.getEventSubs()) {
            // The device id is an expression evaluated by the inherited execute(...), and its text
            // result becomes the DeviceId; the device class and event code are used unchanged.
            final String deviceId = execute(eventSub.getDeviceId());

            final EventHandlerDeviceEventSubscriptionImpl.Builder builder = new EventHandlerDeviceEventSubscriptionImpl.Builder(
                eventSub.getDeviceClass(),
                DeviceId.getInstance(deviceId),
                eventSub.getEventCode());

            // Each of the six flags is copied one-to-one from the action entry onto the builder
            // before build() is called.
            builder.eventPersist(eventSub.isEventPersist());
            builder.sendClassMeters(eventSub.isSendClassMeters());
            builder.sendDeviceMeters(eventSub.isSendDeviceMeters());
            builder.sendDeviceStatus(eventSub.isSendDeviceStatus());
            builder.sendTransaction(eventSub.isSendTransaction());
            builder.sendUpdatableMeters(eventSub.isSendUpdatableMeters());

            result.add(builder.build());
        }

        return result;
    }

}
