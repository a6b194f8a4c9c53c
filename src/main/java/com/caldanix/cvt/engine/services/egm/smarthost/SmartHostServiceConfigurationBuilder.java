/*
 * Sets up the smart host's configuration by extending the shared configuration builder. The
 * constructor passes the options, the EGM limit, the main class and the host id to the common
 * builder. configureAlgorithms then adds eleven host algorithm configurations to the supplied
 * SmartHostConfig, and each one is built from the same schema version and host id. The platform
 * services hook adds nothing, so this builder contributes only the algorithms.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.engine.algorithms.bonus.CvtBonusAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.commconfig.CvtCommConfigAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.communications.CvtCommunicationsAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.dft.CvtDftAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.download.CvtDownloadAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.eventhandler.CvtEventHandlerAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.gat.CvtGatAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.handpay.CvtHandpayAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.meters.CvtMetersAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.optionconfig.CvtOptionConfigAlgorithmConfig;
import com.caldanix.cvt.engine.algorithms.wat.CvtWatAlgorithmConfig;
import com.caldanix.g2s.smarthost.config.SmartHostConfig;
import com.caldanix.g2s.smarthost.main.common.CommonConfigurationBuilder;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

public abstract class SmartHostServiceConfigurationBuilder extends CommonConfigurationBuilder<SmartHostServiceConfigOptions> {

    /**
     * Subclasses supply the options and the EGM limit. Nothing here checks maxEgms or hostId
     * before they reach the common builder.
     */
    protected
    SmartHostServiceConfigurationBuilder(final SmartHostServiceConfigOptions configOptions, final int maxEgms, final HostId hostId) {
        super(configOptions, maxEgms, CvtSmartHostMain.class, hostId);
    }

    /**
     * Each algorithm config is built with the caller's schema version and the host id from
     * getHostId(), so all eleven share both. If any constructor throws
     * HostAlgorithmConfigException, the method stops there, and the configs added before it stay
     * in config.
     */
    @Override
    protected
    void configureAlgorithms(final G2SSchemaVersion schemaVersion, final SmartHostConfig config)
            throws HostAlgorithmConfig.HostAlgorithmConfigException {

        config.add(new CvtBonusAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtCommunicationsAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtDftAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtEventHandlerAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtCommConfigAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtOptionConfigAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtMetersAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtHandpayAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtGatAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtWatAlgorithmConfig(schemaVersion, getHostId()));
        config.add(new CvtDownloadAlgorithmConfig(schemaVersion, getHostId()));
    }

    @Override
    protected
    String getProductName() {
        return "CVT Engine";
    }

    /**
     * Leaves config unchanged, so this builder registers no platform services.
     */
    @Override
    protected
    void configurePlatformServices(final G2SSchemaVersion schemaVersion, final String configDir, final SmartHostConfig config) {
        // placeholder to add platform services
    }
}
