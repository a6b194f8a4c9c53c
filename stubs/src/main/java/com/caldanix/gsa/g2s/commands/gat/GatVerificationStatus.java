// Stand-in for the maker's G2S library: the gat.verificationStatus command.
package com.caldanix.gsa.g2s.commands.gat;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.GatComponentStatus;

import java.util.List;

public class GatVerificationStatus extends EgmResponse {

    public GatVerificationStatus(final G2sCommandDevice device) {
        super(device);
    }

    public GatVerificationStatus(final G2sMessage message) {
        super(message);
    }

    /** @return the status attributes of this command. */
    public Status getStatus() {
        return readPayload(Status.class);
    }

    /** The status this command carries. */
    public interface Status {
        long getVerificationId();
        long getTransactionId();
        List<GatComponentStatus> getComponentStatuses();
    }

    public long getTransactionId() {
        return getLongAttribute("transactionId", 0L);
    }
}
