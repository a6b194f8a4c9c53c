// Stand-in for the maker's G2S library: the handpay.getHandpayStatus command.
package com.caldanix.gsa.g2s.commands.handpay;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class HandpayGetHandpayStatus extends HostRequest {

    public HandpayGetHandpayStatus(final G2sCommandDevice device) {
        super(device);
    }

    public HandpayGetHandpayStatus(final G2sMessage message) {
        super(message);
    }
}
