// Plain stand-in for the maker's SmartHost G2S host engine: the base of the communications algorithm's command handler.
package com.caldanix.g2s.smarthost.v1.algorithms.communications;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;

public class CommunicationsCommandHandler extends HostAlgorithmCommandHandlerSkeleton<CommunicationsAlgorithmConfig> {
    public CommunicationsCommandHandler(final CommunicationsAlgorithm algorithm) {
        super(algorithm);
    }
}
