// Stand-in for the maker's G2S library: the communications.commsProfile command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsDeviceProfile;

public class CommunicationsCommsProfile extends EgmResponse {

    public CommunicationsCommsProfile(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsCommsProfile(final G2sMessage message) {
        super(message);
    }

    public CommunicationsDeviceProfile getProfile() {
        return readPayload(CommunicationsDeviceProfile.class);
    }
}
