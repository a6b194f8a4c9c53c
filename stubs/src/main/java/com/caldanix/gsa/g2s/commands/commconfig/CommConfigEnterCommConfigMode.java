// Stand-in for the maker's G2S library: the commConfig.enterCommConfigMode command.
package com.caldanix.gsa.g2s.commands.commconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommConfigEnterCommConfigMode extends HostRequest {

    public CommConfigEnterCommConfigMode(final G2sCommandDevice device) {
        super(device);
    }

    public CommConfigEnterCommConfigMode(final G2sMessage message) {
        super(message);
    }

    public CommConfigEnterCommConfigMode(final G2sCommandDevice device, final boolean enable, final String disableText,
            final DisableCondition disableCondition, final boolean restartAfter) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
        setAttribute("disableCondition", disableCondition);
        setAttribute("restartAfter", restartAfter);
    }
}
