// Stand-in for the maker's G2S library: the cabinet.getOperatingHours command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CabinetGetOperatingHours extends HostRequest {

    public CabinetGetOperatingHours(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetGetOperatingHours(final G2sMessage message) {
        super(message);
    }
}
