// Stand-in for the maker's G2S library: the communications.commsStatus command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsCommsStatus extends EgmResponse {

    public CommunicationsCommsStatus(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsCommsStatus(final G2sMessage message) {
        super(message);
    }

    /** @return the status attributes of this command. */
    public Status getStatus() {
        return readPayload(Status.class);
    }

    /** The status this command carries. */
    public interface Status {
        boolean isHostEnabled();
        boolean isG2SProtocol();
        boolean isEgmEnabled();
        CommunicationsState getCommunicationsState();
    }
}
