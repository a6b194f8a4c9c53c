// Plain stand-in for the maker's SmartHost G2S host engine: the base of the download algorithm's command handler.
package com.caldanix.g2s.smarthost.v1.algorithms.download;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;

public class DownloadCommandHandler extends HostAlgorithmCommandHandlerSkeleton<DownloadAlgorithmConfig> {
    public DownloadCommandHandler(final DownloadAlgorithm algorithm) {
        super(algorithm);
    }
}
