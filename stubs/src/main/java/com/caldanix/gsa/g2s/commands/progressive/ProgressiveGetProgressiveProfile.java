// Stand-in for the maker's G2S library: the progressive.getProgressiveProfile command.
package com.caldanix.gsa.g2s.commands.progressive;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class ProgressiveGetProgressiveProfile extends HostRequest {

    public ProgressiveGetProgressiveProfile(final G2sCommandDevice device) {
        super(device);
    }

    public ProgressiveGetProgressiveProfile(final G2sMessage message) {
        super(message);
    }
}
