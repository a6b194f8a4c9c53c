// Stand-in for the maker's G2S library: the communications.setKeepAlive command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

import uber.prime.types.UberDuration;

public class CommunicationsSetKeepAlive extends HostRequest {

    public CommunicationsSetKeepAlive(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsSetKeepAlive(final G2sMessage message) {
        super(message);
    }

    public CommunicationsSetKeepAlive(final G2sCommandDevice device, final int interval) {
        this(device);
        setAttribute("interval", interval);
    }

    public CommunicationsSetKeepAlive(final G2sCommandDevice device, final UberDuration interval) {
        this(device, (int) interval.asMilliseconds());
    }
}
