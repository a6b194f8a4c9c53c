// Stand-in for the maker's G2S library: the eventHandler.eventHandlerProfile command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceProfile;

public class EventHandlerEventHandlerProfile extends EgmResponse {

    public EventHandlerEventHandlerProfile(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerEventHandlerProfile(final G2sMessage message) {
        super(message);
    }

    public EventHandlerDeviceProfile getProfile() {
        return readPayload(EventHandlerDeviceProfile.class);
    }
}
