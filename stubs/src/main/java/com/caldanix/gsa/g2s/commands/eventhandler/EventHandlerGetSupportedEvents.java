// Stand-in for the maker's G2S library: the eventHandler.getSupportedEvents command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

public class EventHandlerGetSupportedEvents extends HostRequest {

    public EventHandlerGetSupportedEvents(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerGetSupportedEvents(final G2sMessage message) {
        super(message);
    }

    public EventHandlerGetSupportedEvents(final G2sCommandDevice device, final G2sDeviceIdentifier target) {
        this(device);
        setAttribute("deviceClass", target.getDeviceClass());
        setAttribute("deviceId", target.getDeviceId().getValue());
    }
}
