// Stand-in for the maker's G2S library: the mediaDisplay.setMediaDisplayState command.
package com.caldanix.gsa.g2s.commands.mediadisplay;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class MediaDisplaySetMediaDisplayState extends HostRequest {

    public MediaDisplaySetMediaDisplayState(final G2sCommandDevice device) {
        super(device);
    }

    public MediaDisplaySetMediaDisplayState(final G2sMessage message) {
        super(message);
    }

    public MediaDisplaySetMediaDisplayState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
