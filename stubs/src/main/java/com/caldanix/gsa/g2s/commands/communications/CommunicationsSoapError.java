// Stand-in for the maker's G2S library: the communications.soapError command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsSoapError extends EgmResponse {

    public CommunicationsSoapError(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsSoapError(final G2sMessage message) {
        super(message);
    }
}
