// Stand-in for the maker's G2S library: the communications.commsDisabled command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsCommsDisabled extends EgmRequest {

    public CommunicationsCommsDisabled(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsCommsDisabled(final G2sMessage message) {
        super(message);
    }
}
