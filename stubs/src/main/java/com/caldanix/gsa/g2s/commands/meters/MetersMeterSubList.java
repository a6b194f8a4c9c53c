// Stand-in for the maker's G2S library: the meters.meterSubList command.
package com.caldanix.gsa.g2s.commands.meters;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MetersSubscriptionList;

public class MetersMeterSubList extends EgmResponse {

    public MetersMeterSubList(final G2sCommandDevice device) {
        super(device);
    }

    public MetersMeterSubList(final G2sMessage message) {
        super(message);
    }

    /** @return the subscription this list reports. */
    public MetersSubscriptionList getSubscriptionList() {
        return readPayload(MetersSubscriptionList.class);
    }
}
