// Plain stand-in for the maker's SmartHost G2S host engine: the base of the download algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.download;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class DownloadAlgorithm extends HostAlgorithm<DownloadAlgorithmConfig> {
    protected DownloadAlgorithm(final DownloadAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
