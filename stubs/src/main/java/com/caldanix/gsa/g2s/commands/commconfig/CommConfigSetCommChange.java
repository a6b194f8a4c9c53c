// Stand-in for the maker's G2S library: the commConfig.setCommChange command.
package com.caldanix.gsa.g2s.commands.commconfig;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigSetCommChangeData;

public class CommConfigSetCommChange extends HostRequest {

    public CommConfigSetCommChange(final G2sCommandDevice device) {
        super(device);
    }

    public CommConfigSetCommChange(final G2sMessage message) {
        super(message);
    }

    public CommConfigSetCommChange(final G2sCommandDevice device, final CommConfigSetCommChangeData setCommChange) {
        this(device);
        writePayload(setCommChange);
    }

    public CommConfigSetCommChangeData getSetCommChange() {
        return readPayload(CommConfigSetCommChangeData.class);
    }
}
