// Stand-in for the maker's G2S library: the progressive.getProgressiveStatus command.
package com.caldanix.gsa.g2s.commands.progressive;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class ProgressiveGetProgressiveStatus extends HostRequest {

    public ProgressiveGetProgressiveStatus(final G2sCommandDevice device) {
        super(device);
    }

    public ProgressiveGetProgressiveStatus(final G2sMessage message) {
        super(message);
    }
}
