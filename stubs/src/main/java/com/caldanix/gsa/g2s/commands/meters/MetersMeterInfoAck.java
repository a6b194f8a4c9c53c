// Stand-in for the maker's G2S library: the meters.meterInfoAck command.
package com.caldanix.gsa.g2s.commands.meters;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class MetersMeterInfoAck extends HostResponse {

    public MetersMeterInfoAck(final G2sCommandDevice device) {
        super(device);
    }

    public MetersMeterInfoAck(final G2sMessage message) {
        super(message);
    }
}
