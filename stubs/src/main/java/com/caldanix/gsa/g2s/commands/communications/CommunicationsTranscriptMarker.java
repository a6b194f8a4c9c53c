// Stand-in for the maker's G2S library: the communications.transcriptMarker command.
package com.caldanix.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CommunicationsTranscriptMarker extends HostRequest {

    public CommunicationsTranscriptMarker(final G2sCommandDevice device) {
        super(device);
    }

    public CommunicationsTranscriptMarker(final G2sMessage message) {
        super(message);
    }

    public CommunicationsTranscriptMarker(final G2sCommandDevice device, final String text) {
        this(device);
        setAttribute("text", text);
    }
}
