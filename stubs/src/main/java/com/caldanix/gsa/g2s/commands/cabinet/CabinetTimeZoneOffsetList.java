// Stand-in for the maker's G2S library: the cabinet.timeZoneOffsetList command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CabinetTimeZoneOffsetList extends EgmResponse {

    public CabinetTimeZoneOffsetList(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetTimeZoneOffsetList(final G2sMessage message) {
        super(message);
    }
}
