// Stand-in for the maker's G2S library: the eventHandler.supportedEvents command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerSupportedEvent;

import java.util.List;

public class EventHandlerSupportedEvents extends EgmResponse {

    public EventHandlerSupportedEvents(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerSupportedEvents(final G2sMessage message) {
        super(message);
    }

    public List<EventHandlerSupportedEvent> getSupportedEvents() {
        return readPayloads(EventHandlerSupportedEvent.class, "supportedEvent");
    }

    public boolean isEventSupported(final String eventCode) {
        for (final EventHandlerSupportedEvent event : getSupportedEvents()) {
            if (eventCode.equals(event.getEventCode())) {
                return true;
            }
        }
        return false;
    }
}
