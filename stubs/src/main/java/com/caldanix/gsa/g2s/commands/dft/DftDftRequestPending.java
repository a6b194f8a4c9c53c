// Stand-in for the maker's G2S library: the dft.dftRequestPending command.
package com.caldanix.gsa.g2s.commands.dft;

import com.caldanix.gsa.g2s.commands.HostResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class DftDftRequestPending extends HostResponse {

    public DftDftRequestPending(final G2sCommandDevice device) {
        super(device);
    }

    public DftDftRequestPending(final G2sMessage message) {
        super(message);
    }
}
