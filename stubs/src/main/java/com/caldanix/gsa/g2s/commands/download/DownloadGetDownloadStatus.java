// Stand-in for the maker's G2S library: the download.getDownloadStatus command.
package com.caldanix.gsa.g2s.commands.download;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class DownloadGetDownloadStatus extends HostRequest {

    public DownloadGetDownloadStatus(final G2sCommandDevice device) {
        super(device);
    }

    public DownloadGetDownloadStatus(final G2sMessage message) {
        super(message);
    }
}
