// Stand-in for the maker's G2S library: the wat.getWatProfile command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class WatGetWatProfile extends HostRequest {

    public WatGetWatProfile(final G2sCommandDevice device) {
        super(device);
    }

    public WatGetWatProfile(final G2sMessage message) {
        super(message);
    }
}
