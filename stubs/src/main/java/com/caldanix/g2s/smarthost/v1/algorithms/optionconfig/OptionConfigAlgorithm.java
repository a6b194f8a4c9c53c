// Plain stand-in for the maker's SmartHost G2S host engine: the base of the option config algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.optionconfig;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class OptionConfigAlgorithm extends HostAlgorithm<OptionConfigAlgorithmConfig> {
    protected OptionConfigAlgorithm(final OptionConfigAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
