// Stand-in for the maker's G2S library: the commConfig.getCommConfigProfile command.
package com.caldanix.gsa.g2s.commands.commconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommConfigGetCommConfigProfile extends HostRequest {

    public CommConfigGetCommConfigProfile(final G2sCommandDevice device) {
        super(device);
    }

    public CommConfigGetCommConfigProfile(final G2sMessage message) {
        super(message);
    }
}
