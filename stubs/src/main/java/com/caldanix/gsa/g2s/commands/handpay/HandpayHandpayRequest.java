// Stand-in for the maker's G2S library: the handpay.handpayRequest command.
package com.caldanix.gsa.g2s.commands.handpay;

import com.caldanix.gsa.g2s.commands.EgmOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.handpay.HandpayRequest;

public class HandpayHandpayRequest extends EgmRequest implements EgmOriginatingTransactionCommand {

    public HandpayHandpayRequest(final G2sCommandDevice device) {
        super(device);
    }

    public HandpayHandpayRequest(final G2sMessage message) {
        super(message);
    }

    public HandpayRequest getHandpayRequest() {
        return readPayload(HandpayRequest.class);
    }
}
