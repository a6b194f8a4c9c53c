// Stand-in for the maker's G2S library: the gat.verificationResult command.
package com.caldanix.gsa.g2s.commands.gat;

import com.caldanix.gsa.g2s.commands.EgmOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.GatLogEntry;

public class GatVerificationResult extends EgmRequest implements EgmOriginatingTransactionCommand {

    public GatVerificationResult(final G2sCommandDevice device) {
        super(device);
    }

    public GatVerificationResult(final G2sMessage message) {
        super(message);
    }

    public GatLogEntry getLogEntry() {
        return readPayload(GatLogEntry.class);
    }

    public long getTransactionId() {
        return getLongAttribute("transactionId", 0L);
    }
}
