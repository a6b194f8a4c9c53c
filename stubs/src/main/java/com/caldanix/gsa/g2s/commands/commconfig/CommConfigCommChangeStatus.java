// Stand-in for the maker's G2S library: the commConfig.commChangeStatus command.
package com.caldanix.gsa.g2s.commands.commconfig;

import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.enums.G2SCommConfigCommConfigException;
import com.caldanix.gsa.g2s.core.enums.G2sChangeStatus;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommConfigCommChangeStatus extends EgmRequest {

    public CommConfigCommChangeStatus(final G2sCommandDevice device) {
        super(device);
    }

    public CommConfigCommChangeStatus(final G2sMessage message) {
        super(message);
    }

    /** @return the status attributes of this command. */
    public Status getStatus() {
        return readPayload(Status.class);
    }

    /** The status this command carries. */
    public interface Status {
        long getConfigurationId();
        long getTransactionId();
        G2sChangeStatus getChangeStatus();
        G2SCommConfigCommConfigException getChangeException();
    }
}
