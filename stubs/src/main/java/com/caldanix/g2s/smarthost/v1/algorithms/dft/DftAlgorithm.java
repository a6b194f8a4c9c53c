// Plain stand-in for the maker's SmartHost G2S host engine: the base of the DFT algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.dft;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class DftAlgorithm extends HostAlgorithm<DftAlgorithmConfig> {
    protected DftAlgorithm(final DftAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
