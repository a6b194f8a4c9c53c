// Plain stand-in for the maker's SmartHost G2S host engine: the base of the WAT algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.watserver;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class WatAlgorithm extends HostAlgorithm<WatAlgorithmConfig> {
    protected WatAlgorithm(final WatAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
