// Stand-in for the maker's G2S library: the dft.requestDftTransfer command.
package com.caldanix.gsa.g2s.commands.dft;

import com.caldanix.gsa.g2s.commands.HostOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.dft.RequestDftTransferSkeleton;

public class DftRequestDftTransfer extends HostRequest implements HostOriginatingTransactionCommand {

    public DftRequestDftTransfer(final G2sCommandDevice device) {
        super(device);
    }

    public DftRequestDftTransfer(final G2sMessage message) {
        super(message);
    }

    public DftRequestDftTransfer(final G2sCommandDevice device, final RequestDftTransferSkeleton request) {
        this(device);
        writePayload(request);
    }
}
