// Stand-in for the maker's G2S library: the optionConfig.optionConfigModeStatus command.
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class OptionConfigOptionConfigModeStatus extends EgmResponse {

    public OptionConfigOptionConfigModeStatus(final G2sCommandDevice device) {
        super(device);
    }

    public OptionConfigOptionConfigModeStatus(final G2sMessage message) {
        super(message);
    }

    /** @return the status attributes of this command. */
    public Status getStatus() {
        return readPayload(Status.class);
    }

    /** The status this command carries. */
    public interface Status {
        boolean isOptionConfigModeStatus();
    }
}
