// Stand-in for the maker's G2S library: the communications.getCommsStatus command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsGetCommsStatus extends HostRequest {

    public CommunicationsGetCommsStatus(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsGetCommsStatus(final G2sMessage message) {
        super(message);
    }
}
