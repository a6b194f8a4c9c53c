// Stand-in for the maker's G2S library: the progressive.progressiveStatus command.
package com.caldanix.gsa.g2s.commands.progressive;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class ProgressiveProgressiveStatus extends EgmResponse {

    public ProgressiveProgressiveStatus(final G2sCommandDevice device) {
        super(device);
    }

    public ProgressiveProgressiveStatus(final G2sMessage message) {
        super(message);
    }
}
