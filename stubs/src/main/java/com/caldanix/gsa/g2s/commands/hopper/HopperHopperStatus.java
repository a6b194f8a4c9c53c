// Stand-in for the maker's G2S library: the hopper.hopperStatus command.
package com.caldanix.gsa.g2s.commands.hopper;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class HopperHopperStatus extends EgmResponse {

    public HopperHopperStatus(final G2sCommandDevice device) {
        super(device);
    }

    public HopperHopperStatus(final G2sMessage message) {
        super(message);
    }
}
