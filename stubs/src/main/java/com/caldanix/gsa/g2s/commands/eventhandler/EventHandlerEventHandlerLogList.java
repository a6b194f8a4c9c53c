// Stand-in for the maker's G2S library: the eventHandler.eventHandlerLogList command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceLogEntry;

import java.util.List;

public class EventHandlerEventHandlerLogList extends EgmResponse {

    public EventHandlerEventHandlerLogList(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerEventHandlerLogList(final G2sMessage message) {
        super(message);
    }

    public List<EventHandlerDeviceLogEntry> getLog() {
        return readPayloads(EventHandlerDeviceLogEntry.class, "eventHandlerLog");
    }
}
