// Stand-in for the maker's G2S library: the voucher.voucherProfile command.
package com.caldanix.gsa.g2s.commands.voucher;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

import java.util.Calendar;

public class VoucherVoucherProfile extends EgmResponse {

    public VoucherVoucherProfile(final G2sCommandDevice device) {
        super(device);
    }

    public VoucherVoucherProfile(final G2sMessage message) {
        super(message);
    }

    public Profile getProfile() {
        return readPayload(Profile.class);
    }

    /** The profile attributes every device class has. */
    public interface Profile {
        long getConfigurationId();

        boolean isRestartStatus();

        boolean isUseDefaultConfig();

        boolean isRequiredForPlay();

        int getMinLogEntries();

        long getTimeToLive();

        Calendar getConfigDateTime();

        boolean isConfigComplete();
    }
}
