// Stand-in for the maker's G2S library: the wat.setWatCashOut command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class WatSetWatCashOut extends HostRequest {

    public WatSetWatCashOut(final G2sCommandDevice device) {
        super(device);
    }

    public WatSetWatCashOut(final G2sMessage message) {
        super(message);
    }

    public WatSetWatCashOut(final G2sCommandDevice device, final boolean cashOutToWat) {
        this(device);
        setAttribute("cashOutToWat", cashOutToWat);
    }
}
