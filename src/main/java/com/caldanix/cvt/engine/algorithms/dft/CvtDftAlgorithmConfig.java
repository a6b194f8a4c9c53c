/*
 * Configuration for CvtDftAlgorithm. One constructor fixes the algorithm class and the "CVT DFT"
 * and "cvt-dft" labels for a schema version and host ID. The other wraps an existing
 * HostAlgorithmConfig and may throw.
 */
package com.caldanix.cvt.engine.algorithms.dft;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.dft.DftAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class CvtDftAlgorithmConfig extends DftAlgorithmConfig {
    public CvtDftAlgorithmConfig(final G2SSchemaVersion schemaVersion, final HostId hostId) {
        super(schemaVersion, CvtDftAlgorithm.class, "CVT DFT", "cvt-dft", hostId);
    }

    public CvtDftAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(config);
    }
}
