// Stand-in for the maker's G2S library: the eventHandler.getEventHandlerStatus command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class EventHandlerGetEventHandlerStatus extends HostRequest {

    public EventHandlerGetEventHandlerStatus(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerGetEventHandlerStatus(final G2sMessage message) {
        super(message);
    }
}
