// Stand-in for the maker's G2S library: the communications.getCommsProfile command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsGetCommsProfile extends HostRequest {

    public CommunicationsGetCommsProfile(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsGetCommsProfile(final G2sMessage message) {
        super(message);
    }
}
