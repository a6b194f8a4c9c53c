// Stand-in for the maker's G2S library: the optionConfig.getOptionConfigModeStatus command.
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class OptionConfigGetOptionConfigModeStatus extends HostRequest {

    public OptionConfigGetOptionConfigModeStatus(final G2sCommandDevice device) {
        super(device);
    }

    public OptionConfigGetOptionConfigModeStatus(final G2sMessage message) {
        super(message);
    }
}
