// Plain stand-in for the maker's SmartHost G2S host engine: the base of the meters algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.meters;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class MetersAlgorithm extends HostAlgorithm<MetersAlgorithmConfig> {
    protected MetersAlgorithm(final MetersAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
