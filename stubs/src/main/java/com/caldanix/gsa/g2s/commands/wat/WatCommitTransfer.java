// Stand-in for the maker's G2S library: the wat.commitTransfer command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.EgmOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.enums.G2SWatEgmException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class WatCommitTransfer extends EgmRequest implements EgmOriginatingTransactionCommand {

    public WatCommitTransfer(final G2sCommandDevice device) {
        super(device);
    }

    public WatCommitTransfer(final G2sMessage message) {
        super(message);
    }

    public CommitRequest getCommitRequest() {
        return readPayload(CommitRequest.class);
    }

    /** The CommitRequest this command carries. */
    public interface CommitRequest {
        long getTransactionId();
        long getRequestId();
        G2SWatEgmException getEGMException();
    }
}
