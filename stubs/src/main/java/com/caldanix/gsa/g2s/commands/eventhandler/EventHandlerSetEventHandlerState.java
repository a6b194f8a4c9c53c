// Stand-in for the maker's G2S library: the eventHandler.setEventHandlerState command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class EventHandlerSetEventHandlerState extends HostRequest {

    public EventHandlerSetEventHandlerState(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerSetEventHandlerState(final G2sMessage message) {
        super(message);
    }

    public EventHandlerSetEventHandlerState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
