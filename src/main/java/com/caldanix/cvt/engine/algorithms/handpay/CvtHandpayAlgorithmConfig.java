/*
 * Configuration for CvtHandpayAlgorithm. One constructor fills the parent config with the
 * algorithm class, a display name and a short key for a given schema version and host. The other
 * builds the config from an existing HostAlgorithmConfig.
 */
package com.caldanix.cvt.engine.algorithms.handpay;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.handpay.HandpayAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public class CvtHandpayAlgorithmConfig extends HandpayAlgorithmConfig {

    public CvtHandpayAlgorithmConfig(final G2SSchemaVersion schemaVersion, final HostId hostId) {
        super(schemaVersion, CvtHandpayAlgorithm.class, "CVT Handpay", "cvt-handpay", hostId);
    }

    public CvtHandpayAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(config);
    }
}
