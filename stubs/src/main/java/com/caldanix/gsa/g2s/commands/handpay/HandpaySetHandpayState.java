// Stand-in for the maker's G2S library: the handpay.setHandpayState command.
package com.caldanix.gsa.g2s.commands.handpay;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class HandpaySetHandpayState extends HostRequest {

    public HandpaySetHandpayState(final G2sCommandDevice device) {
        super(device);
    }

    public HandpaySetHandpayState(final G2sMessage message) {
        super(message);
    }

    public HandpaySetHandpayState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
