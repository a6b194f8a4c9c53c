// Stand-in for the maker's G2S library: the eventHandler.getEventSub command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscription;

import java.util.Collection;
import java.util.List;

public class EventHandlerGetEventSub extends HostRequest {

    public EventHandlerGetEventSub(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerGetEventSub(final G2sMessage message) {
        super(message);
    }

    /** @return the event filters of this command (device and event code). */
    public List<EventHandlerDeviceEventSubscription> getFilters() {
        return readPayloads(EventHandlerDeviceEventSubscription.class, "eventSelect");
    }
}
