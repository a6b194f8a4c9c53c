// Stand-in for the maker's G2S library: the optionConfig.getOptionList command.
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

public class OptionConfigGetOptionList extends HostRequest {

    public OptionConfigGetOptionList(final G2sCommandDevice device) {
        super(device);
    }

    public OptionConfigGetOptionList(final G2sMessage message) {
        super(message);
    }

    public OptionConfigGetOptionList(final G2sCommandDevice device, final G2sDeviceIdentifier target, final String optionGroupId,
            final String optionId, final boolean optionDetails) {
        this(device);
        setAttribute("deviceClass", target.getDeviceClass());
        setAttribute("deviceId", target.getDeviceId().getValue());
        setAttribute("optionGroupId", optionGroupId);
        setAttribute("optionId", optionId);
        setAttribute("optionDetails", optionDetails);
    }
}
