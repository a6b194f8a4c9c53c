// Plain stand-in for the maker's SmartHost G2S host engine: the base of the communications algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.communications;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;

public abstract class CommunicationsAlgorithm extends HostAlgorithm<CommunicationsAlgorithmConfig> {
    protected CommunicationsAlgorithm(final CommunicationsAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }
}
