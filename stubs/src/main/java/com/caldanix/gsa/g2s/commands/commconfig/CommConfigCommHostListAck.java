// Stand-in for the maker's G2S library: the commConfig.commHostListAck command.
package com.caldanix.gsa.g2s.commands.commconfig;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommConfigCommHostListAck extends HostResponse {

    public CommConfigCommHostListAck(final G2sCommandDevice device) {
        super(device);
    }

    public CommConfigCommHostListAck(final G2sMessage message) {
        super(message);
    }
}
