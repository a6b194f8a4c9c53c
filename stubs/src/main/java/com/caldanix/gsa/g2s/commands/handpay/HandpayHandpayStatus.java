// Stand-in for the maker's G2S library: the handpay.handpayStatus command.
package com.caldanix.gsa.g2s.commands.handpay;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class HandpayHandpayStatus extends EgmResponse {

    public HandpayHandpayStatus(final G2sCommandDevice device) {
        super(device);
    }

    public HandpayHandpayStatus(final G2sMessage message) {
        super(message);
    }
}
