// Stand-in for the maker's G2S library: the eventHandler.getEventHandlerProfile command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class EventHandlerGetEventHandlerProfile extends HostRequest {

    public EventHandlerGetEventHandlerProfile(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerGetEventHandlerProfile(final G2sMessage message) {
        super(message);
    }
}
