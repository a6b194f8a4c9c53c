package com.caldanix.cvt.engine.algorithms.optionconfig;

import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.optionconfig.OptionConfigAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

/**
 * Configuration for CvtOptionConfigAlgorithm, giving its class, display name and short key.
 */
public class CvtOptionConfigAlgorithmConfig extends OptionConfigAlgorithmConfig {

    public CvtOptionConfigAlgorithmConfig(final G2SSchemaVersion schemaVersion, final HostId hostId) {
        super(schemaVersion, CvtOptionConfigAlgorithm.class, "CVT Option Config", "cvt-option-config", hostId);
        // Only this constructor turns the run-initializer setting off; the copy constructor keeps
        // whatever the source config holds.
        setRunInitializer(false);
    }

    public CvtOptionConfigAlgorithmConfig(final HostAlgorithmConfig config) throws HostAlgorithmConfig.HostAlgorithmConfigException {
        super(config);
    }
}
