/*
 * Configuration for the CVT download algorithm. One constructor binds CvtDownloadAlgorithm,
 * display name "CVT Download" and key "cvt-download" to a schema version and host ID. The other
 * rebuilds from an existing HostAlgorithmConfig and can throw HostAlgorithmConfigException from
 * the base.
 */
package com.caldanix.cvt.engine.algorithms.download;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.download.DownloadAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class CvtDownloadAlgorithmConfig extends DownloadAlgorithmConfig {

    public CvtDownloadAlgorithmConfig(G2SSchemaVersion schemaVersion, HostId hostId) {
        super(schemaVersion, CvtDownloadAlgorithm.class,
                "CVT Download", "cvt-download", hostId);
    }

    public CvtDownloadAlgorithmConfig(HostAlgorithmConfig config) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(config);
    }
}
