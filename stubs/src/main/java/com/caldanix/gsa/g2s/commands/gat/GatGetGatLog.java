// Stand-in for the maker's G2S library: the gat.getGatLog command.
package com.caldanix.gsa.g2s.commands.gat;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class GatGetGatLog extends HostRequest {

    public GatGetGatLog(final G2sCommandDevice device) {
        super(device);
    }

    public GatGetGatLog(final G2sMessage message) {
        super(message);
    }

    public GatGetGatLog(final G2sCommandDevice device, final long lastSequence, final int totalEntries) {
        this(device);
        setAttribute("lastSequence", lastSequence);
        setAttribute("totalEntries", totalEntries);
    }
}
