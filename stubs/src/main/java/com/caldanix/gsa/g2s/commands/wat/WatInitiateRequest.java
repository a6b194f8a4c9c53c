// Stand-in for the maker's G2S library: the wat.initiateRequest command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.HostOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.wat.WatInitiateTransferInfo;

public class WatInitiateRequest extends HostRequest implements HostOriginatingTransactionCommand {

    public WatInitiateRequest(final G2sCommandDevice device) {
        super(device);
    }

    public WatInitiateRequest(final G2sMessage message) {
        super(message);
    }

    public WatInitiateRequest(final G2sCommandDevice device, final WatInitiateTransferInfo request) {
        this(device);
        writePayload(request);
    }
}
