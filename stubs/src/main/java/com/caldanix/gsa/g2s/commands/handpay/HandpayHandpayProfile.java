// Stand-in for the maker's G2S library: the handpay.handpayProfile command.
package com.caldanix.gsa.g2s.commands.handpay;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.handpay.HandpayDeviceProfile;

public class HandpayHandpayProfile extends EgmResponse {

    public HandpayHandpayProfile(final G2sCommandDevice device) {
        super(device);
    }

    public HandpayHandpayProfile(final G2sMessage message) {
        super(message);
    }

    public HandpayDeviceProfile getProfile() {
        return readPayload(HandpayDeviceProfile.class);
    }
}
