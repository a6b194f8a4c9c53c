// Stand-in for the maker's G2S library: the optionConfig.getOptionConfigProfile command.
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class OptionConfigGetOptionConfigProfile extends HostRequest {

    public OptionConfigGetOptionConfigProfile(final G2sCommandDevice device) {
        super(device);
    }

    public OptionConfigGetOptionConfigProfile(final G2sMessage message) {
        super(message);
    }
}
