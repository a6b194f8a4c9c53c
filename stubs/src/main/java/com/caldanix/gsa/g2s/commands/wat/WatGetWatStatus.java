// Stand-in for the maker's G2S library: the wat.getWatStatus command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class WatGetWatStatus extends HostRequest {

    public WatGetWatStatus(final G2sCommandDevice device) {
        super(device);
    }

    public WatGetWatStatus(final G2sMessage message) {
        super(message);
    }
}
