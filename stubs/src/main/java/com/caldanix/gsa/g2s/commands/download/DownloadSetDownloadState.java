// Stand-in for the maker's G2S library: the download.setDownloadState command.
package com.caldanix.gsa.g2s.commands.download;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class DownloadSetDownloadState extends HostRequest {

    public DownloadSetDownloadState(final G2sCommandDevice device) {
        super(device);
    }

    public DownloadSetDownloadState(final G2sMessage message) {
        super(message);
    }

    public DownloadSetDownloadState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
