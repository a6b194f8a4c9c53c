// Stand-in for the maker's G2S library: a command this library has no class for (vendor or unknown element), kept as read.
package com.caldanix.gsa.g2s.commands.thirdparty;

import com.caldanix.gsa.g2s.commands.HostNotification;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;

public class ThirdPartyCommand extends HostNotification {

    public ThirdPartyCommand(final G2sMessage message) {
        super(message);
    }
}
