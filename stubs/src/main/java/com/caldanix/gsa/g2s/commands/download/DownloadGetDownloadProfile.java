// Stand-in for the maker's G2S library: the download.getDownloadProfile command.
package com.caldanix.gsa.g2s.commands.download;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class DownloadGetDownloadProfile extends HostRequest {

    public DownloadGetDownloadProfile(final G2sCommandDevice device) {
        super(device);
    }

    public DownloadGetDownloadProfile(final G2sMessage message) {
        super(message);
    }
}
