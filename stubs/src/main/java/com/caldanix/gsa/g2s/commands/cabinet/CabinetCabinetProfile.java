// Stand-in for the maker's G2S library: the cabinet.cabinetProfile command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetDeviceProfile;

public class CabinetCabinetProfile extends EgmResponse {

    public CabinetCabinetProfile(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetCabinetProfile(final G2sMessage message) {
        super(message);
    }

    public CabinetDeviceProfile getProfile() {
        return readPayload(CabinetDeviceProfile.class);
    }
}
