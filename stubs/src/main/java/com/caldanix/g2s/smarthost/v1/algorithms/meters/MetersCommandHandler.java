// Plain stand-in for the maker's SmartHost G2S host engine: the base of the meters algorithm's command handler.
package com.caldanix.g2s.smarthost.v1.algorithms.meters;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmCommandHandlerSkeleton;

public class MetersCommandHandler extends HostAlgorithmCommandHandlerSkeleton<MetersAlgorithmConfig> {
    public MetersCommandHandler(final MetersAlgorithm algorithm) {
        super(algorithm);
    }
}
