// Stand-in for the maker's G2S library: the wat.setWatLockOut command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class WatSetWatLockOut extends HostRequest {

    public WatSetWatLockOut(final G2sCommandDevice device) {
        super(device);
    }

    public WatSetWatLockOut(final G2sMessage message) {
        super(message);
    }

    public WatSetWatLockOut(final G2sCommandDevice device, final boolean lockOut, final String lockText, final long lockTimeOut) {
        this(device);
        setAttribute("lockOut", lockOut);
        setAttribute("lockText", lockText);
        setAttribute("lockTimeOut", lockTimeOut);
    }
}
