// Stand-in for the maker's G2S library: the cabinet.setOperatingHours command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetOperatingHours;

import java.util.List;

public class CabinetSetOperatingHours extends HostRequest {

    public CabinetSetOperatingHours(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetSetOperatingHours(final G2sMessage message) {
        super(message);
    }

    public CabinetSetOperatingHours(final G2sCommandDevice device, final List<? extends CabinetOperatingHours> operatingHours) {
        this(device);
        for (final CabinetOperatingHours hours : operatingHours) {
            addPayload("operatingHours", hours);
        }
    }
}
