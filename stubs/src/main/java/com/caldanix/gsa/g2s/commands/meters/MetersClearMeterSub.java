// Stand-in for the maker's G2S library: the meters.clearMeterSub command.
package com.caldanix.gsa.g2s.commands.meters;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class MetersClearMeterSub extends HostRequest {

    public MetersClearMeterSub(final G2sCommandDevice device) {
        super(device);
    }

    public MetersClearMeterSub(final G2sMessage message) {
        super(message);
    }

    public MetersClearMeterSub(final G2sCommandDevice device, final MeterSubType meterSubType) {
        this(device);
        setAttribute("meterSubType", meterSubType);
    }

    public MeterSubType getMeterSubType() {
        return MeterSubType.getInstance(getAttribute("meterSubType"));
    }
}
