// Stand-in for the maker's G2S library: the optionConfig.enterOptionConfigMode command.
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class OptionConfigEnterOptionConfigMode extends HostRequest {

    public OptionConfigEnterOptionConfigMode(final G2sCommandDevice device) {
        super(device);
    }

    public OptionConfigEnterOptionConfigMode(final G2sMessage message) {
        super(message);
    }

    public OptionConfigEnterOptionConfigMode(final G2sCommandDevice device, final boolean enable, final String disableText,
            final DisableCondition disableCondition, final boolean restartAfter) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
        setAttribute("disableCondition", disableCondition);
        setAttribute("restartAfter", restartAfter);
    }
}
