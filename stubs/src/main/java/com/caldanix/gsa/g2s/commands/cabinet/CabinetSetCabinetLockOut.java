// Stand-in for the maker's G2S library: the cabinet.setCabinetLockOut command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CabinetSetCabinetLockOut extends HostRequest {

    public CabinetSetCabinetLockOut(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetSetCabinetLockOut(final G2sMessage message) {
        super(message);
    }

    public CabinetSetCabinetLockOut(final G2sCommandDevice device, final boolean lockOut, final String lockText, final long lockTimeOut) {
        this(device);
        setAttribute("lockOut", lockOut);
        setAttribute("lockText", lockText);
        setAttribute("lockTimeOut", lockTimeOut);
    }
}
