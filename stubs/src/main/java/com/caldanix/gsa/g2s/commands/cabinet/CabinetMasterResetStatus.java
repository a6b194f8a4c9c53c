// Stand-in for the maker's G2S library: the cabinet.masterResetStatus command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CabinetMasterResetStatus extends EgmResponse {

    public CabinetMasterResetStatus(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetMasterResetStatus(final G2sMessage message) {
        super(message);
    }
}
