// Stand-in for the maker's G2S library: the wat.authorizeTransfer command.
package com.caldanix.gsa.g2s.commands.wat;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.wat.WatAuthorizeTransferInfo;

public class WatAuthorizeTransfer extends HostResponse {

    public WatAuthorizeTransfer(final G2sCommandDevice device) {
        super(device);
    }

    public WatAuthorizeTransfer(final G2sMessage message) {
        super(message);
    }

    public WatAuthorizeTransfer(final G2sCommandDevice device, final WatAuthorizeTransferInfo authorize) {
        this(device);
        writePayload(authorize);
    }
}
