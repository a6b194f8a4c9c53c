// Stand-in for the maker's G2S library: the cabinet.getCabinetStatus command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CabinetGetCabinetStatus extends HostRequest {

    public CabinetGetCabinetStatus(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetGetCabinetStatus(final G2sMessage message) {
        super(message);
    }
}
