// Stand-in for the maker's G2S library: the wat.commitTransferAck command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class WatCommitTransferAck extends HostResponse {

    public WatCommitTransferAck(final G2sCommandDevice device) {
        super(device);
    }

    public WatCommitTransferAck(final G2sMessage message) {
        super(message);
    }

    public WatCommitTransferAck(final G2sCommandDevice device, final long transactionId, final long requestId) {
        this(device);
        setAttribute("transactionId", transactionId);
        setAttribute("requestId", requestId);
    }
}
