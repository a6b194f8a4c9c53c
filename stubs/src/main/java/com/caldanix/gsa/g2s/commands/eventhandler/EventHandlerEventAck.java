// Stand-in for the maker's G2S library: the eventHandler.eventAck command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class EventHandlerEventAck extends HostResponse {

    public EventHandlerEventAck(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerEventAck(final G2sMessage message) {
        super(message);
    }

    public long getEventId() {
        return getLongAttribute("eventId", 0L);
    }
}
