// Stand-in for the maker's G2S library: the eventHandler.eventHandlerStatus command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class EventHandlerEventHandlerStatus extends EgmResponse {

    public EventHandlerEventHandlerStatus(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerEventHandlerStatus(final G2sMessage message) {
        super(message);
    }
}
