/*
 * Configuration for the CVT GAT algorithm. It binds CvtGatAlgorithm, display name "CVT GAT" and
 * key "cvt-gat" to a schema version and host ID, or rebuilds from an existing HostAlgorithmConfig
 * through the base constructor.
 */
package com.caldanix.cvt.engine.algorithms.gat;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.gat.GatAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class CvtGatAlgorithmConfig extends GatAlgorithmConfig {

    public CvtGatAlgorithmConfig(G2SSchemaVersion schemaVersion, HostId hostId) {
        super(schemaVersion, CvtGatAlgorithm.class,
                "CVT GAT", "cvt-gat", hostId);
    }

    public CvtGatAlgorithmConfig(HostAlgorithmConfig config) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(config);
    }
}
