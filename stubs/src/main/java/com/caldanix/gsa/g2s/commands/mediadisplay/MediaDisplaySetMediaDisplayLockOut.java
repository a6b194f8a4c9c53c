// Stand-in for the maker's G2S library: the mediaDisplay.setMediaDisplayLockOut command.
package com.caldanix.gsa.g2s.commands.mediadisplay;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class MediaDisplaySetMediaDisplayLockOut extends HostRequest {

    public MediaDisplaySetMediaDisplayLockOut(final G2sCommandDevice device) {
        super(device);
    }

    public MediaDisplaySetMediaDisplayLockOut(final G2sMessage message) {
        super(message);
    }

    public MediaDisplaySetMediaDisplayLockOut(final G2sCommandDevice device, final boolean lockOut, final String lockText, final long lockTimeOut) {
        this(device);
        setAttribute("lockOut", lockOut);
        setAttribute("lockText", lockText);
        setAttribute("lockTimeOut", lockTimeOut);
    }
}
