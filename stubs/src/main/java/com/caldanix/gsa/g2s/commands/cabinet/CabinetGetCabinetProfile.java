// Stand-in for the maker's G2S library: the cabinet.getCabinetProfile command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CabinetGetCabinetProfile extends HostRequest {

    public CabinetGetCabinetProfile(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetGetCabinetProfile(final G2sMessage message) {
        super(message);
    }
}
