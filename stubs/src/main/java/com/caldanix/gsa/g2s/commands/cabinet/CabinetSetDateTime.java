// Stand-in for the maker's G2S library: the cabinet.setDateTime command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

import java.util.Calendar;

public class CabinetSetDateTime extends HostRequest {

    public CabinetSetDateTime(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetSetDateTime(final G2sMessage message) {
        super(message);
    }

    public CabinetSetDateTime(final G2sCommandDevice device, final Calendar cabinetDateTime) {
        this(device);
        setAttribute("cabinetDateTime", cabinetDateTime);
    }
}
