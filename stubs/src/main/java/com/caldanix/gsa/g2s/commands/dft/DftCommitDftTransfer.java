// Stand-in for the maker's G2S library: the dft.commitDftTransfer command.
package com.caldanix.gsa.g2s.commands.dft;

import com.caldanix.gsa.g2s.commands.EgmOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.enums.DftEgmException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class DftCommitDftTransfer extends EgmRequest implements EgmOriginatingTransactionCommand {

    public DftCommitDftTransfer(final G2sCommandDevice device) {
        super(device);
    }

    public DftCommitDftTransfer(final G2sMessage message) {
        super(message);
    }

    public Transfer getTransfer() {
        return readPayload(Transfer.class);
    }

    /** The Transfer this command carries. */
    public interface Transfer {
        long getRequestId();
        long getTransactionId();
        DftEgmException getEgmException();
    }
}
