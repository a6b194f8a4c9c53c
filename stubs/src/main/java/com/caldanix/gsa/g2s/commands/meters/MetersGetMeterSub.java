// Stand-in for the maker's G2S library: the meters.getMeterSub command.
package com.caldanix.gsa.g2s.commands.meters;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class MetersGetMeterSub extends HostRequest {

    public MetersGetMeterSub(final G2sCommandDevice device) {
        super(device);
    }

    public MetersGetMeterSub(final G2sMessage message) {
        super(message);
    }

    public MetersGetMeterSub(final G2sCommandDevice device, final MeterSubType meterSubType) {
        this(device);
        setAttribute("meterSubType", meterSubType);
    }

    public MeterSubType getMeterSubType() {
        return MeterSubType.getInstance(getAttribute("meterSubType"));
    }
}
