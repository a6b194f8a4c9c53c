// Stand-in for the maker's G2S library: the voucher.setVoucherState command.
package com.caldanix.gsa.g2s.commands.voucher;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class VoucherSetVoucherState extends HostRequest {

    public VoucherSetVoucherState(final G2sCommandDevice device) {
        super(device);
    }

    public VoucherSetVoucherState(final G2sMessage message) {
        super(message);
    }

    public VoucherSetVoucherState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
