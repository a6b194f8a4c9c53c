// Stand-in for the maker's G2S library: the communications.commsClosingAck command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsCommsClosingAck extends HostResponse {

    public CommunicationsCommsClosingAck(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsCommsClosingAck(final G2sMessage message) {
        super(message);
    }
}
