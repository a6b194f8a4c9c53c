// Stand-in for the maker's G2S library: the optionConfig.optionChangeStatus command.
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.enums.G2SOptionConfigOptionChangeException;
import com.caldanix.gsa.g2s.core.enums.G2sChangeStatus;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class OptionConfigOptionChangeStatus extends EgmRequest {

    public OptionConfigOptionChangeStatus(final G2sCommandDevice device) {
        super(device);
    }

    public OptionConfigOptionChangeStatus(final G2sMessage message) {
        super(message);
    }

    public ChangeStatus getChangeStatus() {
        return readPayload(ChangeStatus.class);
    }

    /** The ChangeStatus this command carries. */
    public interface ChangeStatus {
        long getConfigurationId();
        G2sChangeStatus getChangeStatus();
        G2SOptionConfigOptionChangeException getChangeException();
    }
}
