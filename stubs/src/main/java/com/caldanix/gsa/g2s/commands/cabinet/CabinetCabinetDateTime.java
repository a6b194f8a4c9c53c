// Stand-in for the maker's G2S library: the cabinet.cabinetDateTime command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

import java.util.Calendar;

public class CabinetCabinetDateTime extends EgmResponse {

    public CabinetCabinetDateTime(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetCabinetDateTime(final G2sMessage message) {
        super(message);
    }

    public Calendar getCabinetDateTime() {
        return getCalendarAttribute("cabinetDateTime");
    }
}
