// Stand-in for the maker's G2S library: the commConfig.getCommHostList command.
package com.caldanix.gsa.g2s.commands.commconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommConfigGetCommHostList extends HostRequest {

    public CommConfigGetCommHostList(final G2sCommandDevice device) {
        super(device);
    }

    public CommConfigGetCommHostList(final G2sMessage message) {
        super(message);
    }
}
