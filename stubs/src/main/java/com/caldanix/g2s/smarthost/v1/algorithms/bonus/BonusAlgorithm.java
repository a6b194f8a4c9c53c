// Plain stand-in for the maker's SmartHost G2S host engine: the base of the bonus algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.bonus;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class BonusAlgorithm extends HostAlgorithm<BonusAlgorithmConfig> {
    protected BonusAlgorithm(final BonusAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
