// Stand-in for the maker's G2S library: the cashout.setCashoutState command.
package com.caldanix.gsa.g2s.commands.cashout;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CashoutSetCashoutState extends HostRequest {

    public CashoutSetCashoutState(final G2sCommandDevice device) {
        super(device);
    }

    public CashoutSetCashoutState(final G2sMessage message) {
        super(message);
    }

    public CashoutSetCashoutState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
