/*
 * Configuration for CvtMetersAlgorithm, passing its class, display name and short key to
 * MetersAlgorithmConfig. It can also be rebuilt from an existing host config, or from a host ID
 * plus an AlgorithmDefinition.
 */
package com.caldanix.cvt.engine.algorithms.meters;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.meters.MetersAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.egm.AlgorithmDefinition;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class CvtMetersAlgorithmConfig extends MetersAlgorithmConfig {

    public CvtMetersAlgorithmConfig(final G2SSchemaVersion schemaVersion, final HostId hostId) {
        super(schemaVersion, CvtMetersAlgorithm.class, "CVT Meters", "cvt-meters", hostId);
    }

    public CvtMetersAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(config);
    }

    /**
     * This host-ID-and-definition constructor forwards both arguments unchanged and may throw the
     * parent's config exception.
     */
    public CvtMetersAlgorithmConfig(final HostId hostId, final AlgorithmDefinition algorithmDef) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(hostId, algorithmDef);
    }
}
