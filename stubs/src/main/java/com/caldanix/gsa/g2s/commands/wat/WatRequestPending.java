// Stand-in for the maker's G2S library: the wat.requestPending command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class WatRequestPending extends HostResponse {

    public WatRequestPending(final G2sCommandDevice device) {
        super(device);
    }

    public WatRequestPending(final G2sMessage message) {
        super(message);
    }
}
