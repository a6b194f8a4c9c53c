// Stand-in for the maker's G2S library: the wat.initiateTransfer command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.EgmOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.wat.WatInitiateTransferInfo;

public class WatInitiateTransfer extends EgmRequest implements EgmOriginatingTransactionCommand {

    public WatInitiateTransfer(final G2sCommandDevice device) {
        super(device);
    }

    public WatInitiateTransfer(final G2sMessage message) {
        super(message);
    }

    public WatInitiateTransferInfo getTransferRequest() {
        return readPayload(WatInitiateTransferInfo.class);
    }

    public long getTransactionId() {
        return getLongAttribute("transactionId", 0L);
    }
}
