// Stand-in for the maker's G2S library: the progressive.setProgressiveState command.
package com.caldanix.gsa.g2s.commands.progressive;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class ProgressiveSetProgressiveState extends HostRequest {

    public ProgressiveSetProgressiveState(final G2sCommandDevice device) {
        super(device);
    }

    public ProgressiveSetProgressiveState(final G2sMessage message) {
        super(message);
    }

    public ProgressiveSetProgressiveState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
