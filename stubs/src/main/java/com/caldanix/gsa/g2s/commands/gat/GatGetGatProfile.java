// Stand-in for the maker's G2S library: the gat.getGatProfile command.
package com.caldanix.gsa.g2s.commands.gat;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class GatGetGatProfile extends HostRequest {

    public GatGetGatProfile(final G2sCommandDevice device) {
        super(device);
    }

    public GatGetGatProfile(final G2sMessage message) {
        super(message);
    }
}
