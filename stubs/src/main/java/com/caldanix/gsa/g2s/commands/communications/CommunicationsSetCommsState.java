// Stand-in for the maker's G2S library: the communications.setCommsState command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsSetCommsState extends HostRequest {

    public CommunicationsSetCommsState(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsSetCommsState(final G2sMessage message) {
        super(message);
    }

    public CommunicationsSetCommsState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }

    public boolean isEnable() {
        return getBooleanAttribute("enable", false);
    }
}
