// Stand-in for the maker's G2S library: the eventHandler.eventSubList command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscription;

import java.util.Collection;
import java.util.List;

public class EventHandlerEventSubList extends EgmResponse {

    public EventHandlerEventSubList(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerEventSubList(final G2sMessage message) {
        super(message);
    }

    public List<EventHandlerDeviceEventSubscription> getEventSubscriptions() {
        return readPayloads(EventHandlerDeviceEventSubscription.class, "eventHostSubscription");
    }
}
