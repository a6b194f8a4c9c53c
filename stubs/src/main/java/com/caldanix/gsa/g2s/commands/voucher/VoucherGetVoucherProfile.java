// Stand-in for the maker's G2S library: the voucher.getVoucherProfile command.
package com.caldanix.gsa.g2s.commands.voucher;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class VoucherGetVoucherProfile extends HostRequest {

    public VoucherGetVoucherProfile(final G2sCommandDevice device) {
        super(device);
    }

    public VoucherGetVoucherProfile(final G2sMessage message) {
        super(message);
    }
}
