// Stand-in for the maker's G2S library: the communications.commsOnLineAck command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsCommsOnLineAck extends HostResponse {

    public CommunicationsCommsOnLineAck(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsCommsOnLineAck(final G2sMessage message) {
        super(message);
    }

    /** @return the syncTimer in milliseconds. */
    public long getSyncTimer() {
        return getLongAttribute("syncTimer", 0L);
    }
}
