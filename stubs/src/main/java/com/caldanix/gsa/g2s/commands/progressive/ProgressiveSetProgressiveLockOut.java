// Stand-in for the maker's G2S library: the progressive.setProgressiveLockOut command.
package com.caldanix.gsa.g2s.commands.progressive;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class ProgressiveSetProgressiveLockOut extends HostRequest {

    public ProgressiveSetProgressiveLockOut(final G2sCommandDevice device) {
        super(device);
    }

    public ProgressiveSetProgressiveLockOut(final G2sMessage message) {
        super(message);
    }

    public ProgressiveSetProgressiveLockOut(final G2sCommandDevice device, final boolean lockOut, final String lockText, final long lockTimeOut) {
        this(device);
        setAttribute("lockOut", lockOut);
        setAttribute("lockText", lockText);
        setAttribute("lockTimeOut", lockTimeOut);
    }
}
