// Stand-in for the maker's G2S library: the mediaDisplay.mediaDisplayStatus command.
package com.caldanix.gsa.g2s.commands.mediadisplay;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class MediaDisplayMediaDisplayStatus extends EgmResponse {

    public MediaDisplayMediaDisplayStatus(final G2sCommandDevice device) {
        super(device);
    }

    public MediaDisplayMediaDisplayStatus(final G2sMessage message) {
        super(message);
    }
}
