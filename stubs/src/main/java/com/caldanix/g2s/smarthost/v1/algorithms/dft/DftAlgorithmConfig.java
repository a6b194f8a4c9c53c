// Plain stand-in for the maker's SmartHost G2S host engine: the configuration of the DFT algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.dft;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class DftAlgorithmConfig extends HostAlgorithmConfig {
    public DftAlgorithmConfig(final G2SSchemaVersion schemaVersion, final Class<? extends HostAlgorithm> algorithmClass,
            final String title, final String loggerTitle, final HostId hostId) {
        super(schemaVersion, algorithmClass, title, loggerTitle, hostId);
    }

    public DftAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfigException {
        super(config);
    }

}
