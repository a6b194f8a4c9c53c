/*
 * Configuration for CvtCommunicationsAlgorithm. One constructor sets the algorithm class and two
 * fixed label strings for a given schema version and host ID. The other builds from an existing
 * generic HostAlgorithmConfig and can throw HostAlgorithmConfigException.
 */
package com.caldanix.cvt.engine.algorithms.communications;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.communications.CommunicationsAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class CvtCommunicationsAlgorithmConfig extends CommunicationsAlgorithmConfig {
    public CvtCommunicationsAlgorithmConfig(final G2SSchemaVersion schemaVersion, final HostId hostId) {
        super(schemaVersion, CvtCommunicationsAlgorithm.class, "CVT Communications", "cvt-communications", hostId);
    }

    public CvtCommunicationsAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(config);
    }
}
