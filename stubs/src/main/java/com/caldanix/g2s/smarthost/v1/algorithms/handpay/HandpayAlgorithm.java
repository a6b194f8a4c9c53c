// Plain stand-in for the maker's SmartHost G2S host engine: the base of the handpay algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.handpay;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class HandpayAlgorithm extends HostAlgorithm<HandpayAlgorithmConfig> {
    protected HandpayAlgorithm(final HandpayAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
