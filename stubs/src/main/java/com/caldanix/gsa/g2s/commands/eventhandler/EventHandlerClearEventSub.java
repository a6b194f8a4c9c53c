// Stand-in for the maker's G2S library: the eventHandler.clearEventSub command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerEventSubFilter;

import java.util.Collection;
import java.util.List;

public class EventHandlerClearEventSub extends HostRequest {

    public EventHandlerClearEventSub(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerClearEventSub(final G2sMessage message) {
        super(message);
    }

    public EventHandlerClearEventSub(final G2sCommandDevice device, final Collection<? extends EventHandlerEventSubFilter> subscriptions) {
        this(device);
        for (final EventHandlerEventSubFilter subscription : subscriptions) {
            addPayload("eventSelect", subscription);
        }
    }

    /** @return the event filters of this command (device and event code). */
    public List<EventHandlerDeviceEventSubscription> getFilters() {
        return readPayloads(EventHandlerDeviceEventSubscription.class, "eventSelect");
    }
}
