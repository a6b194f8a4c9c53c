// Stand-in for the maker's G2S library: the communications.splitError command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsSplitError extends EgmResponse {

    public CommunicationsSplitError(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsSplitError(final G2sMessage message) {
        super(message);
    }

    public long getBadCommandId() {
        return getLongAttribute("badCommandId", 0L);
    }

    public long getLastCommandId() {
        return getLongAttribute("lastCommandId", 0L);
    }
}
