// Stand-in for the maker's G2S library: the meters.meterInfo command.
package com.caldanix.gsa.g2s.commands.meters;

import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;

public class MetersMeterInfo extends EgmRequest {

    public MetersMeterInfo(final G2sCommandDevice device) {
        super(device);
    }

    public MetersMeterInfo(final G2sMessage message) {
        super(message);
    }

    public MetersMeterInfo(final G2sCommandDevice device, final MeterInfo meterInfo) {
        this(device);
        writePayload(meterInfo);
    }

    public MeterInfo getMeterInfo() {
        return readPayload(MeterInfo.class);
    }
}
