// Stand-in for the maker's G2S library: the commConfig.commChangeStatusAck command.
package com.caldanix.gsa.g2s.commands.commconfig;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommConfigCommChangeStatusAck extends HostResponse {

    public CommConfigCommChangeStatusAck(final G2sCommandDevice device) {
        super(device);
    }

    public CommConfigCommChangeStatusAck(final G2sMessage message) {
        super(message);
    }

    public CommConfigCommChangeStatusAck(final G2sCommandDevice device, final long configurationId, final long transactionId) {
        this(device);
        setAttribute("configurationId", configurationId);
        setAttribute("transactionId", transactionId);
    }
}
