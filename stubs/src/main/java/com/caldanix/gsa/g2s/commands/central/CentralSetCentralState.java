// Stand-in for the maker's G2S library: the central.setCentralState command.
package com.caldanix.gsa.g2s.commands.central;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CentralSetCentralState extends HostRequest {

    public CentralSetCentralState(final G2sCommandDevice device) {
        super(device);
    }

    public CentralSetCentralState(final G2sMessage message) {
        super(message);
    }

    public CentralSetCentralState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
