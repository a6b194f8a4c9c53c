// Stand-in for the maker's G2S library: the communications.getTransportOptions command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsGetTransportOptions extends HostRequest {

    public CommunicationsGetTransportOptions(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsGetTransportOptions(final G2sMessage message) {
        super(message);
    }
}
