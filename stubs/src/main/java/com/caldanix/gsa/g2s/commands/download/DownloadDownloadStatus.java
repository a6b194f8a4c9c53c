// Stand-in for the maker's G2S library: the download.downloadStatus command.
package com.caldanix.gsa.g2s.commands.download;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class DownloadDownloadStatus extends EgmResponse {

    public DownloadDownloadStatus(final G2sCommandDevice device) {
        super(device);
    }

    public DownloadDownloadStatus(final G2sMessage message) {
        super(message);
    }
}
