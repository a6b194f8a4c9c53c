// Stand-in for the maker's G2S library: the voucher.voucherStatus command.
package com.caldanix.gsa.g2s.commands.voucher;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class VoucherVoucherStatus extends EgmResponse {

    public VoucherVoucherStatus(final G2sCommandDevice device) {
        super(device);
    }

    public VoucherVoucherStatus(final G2sMessage message) {
        super(message);
    }
}
