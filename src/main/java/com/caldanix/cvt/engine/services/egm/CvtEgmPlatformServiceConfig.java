/*
 * Abstract configuration base for EGM platform services, with six constructors that forward
 * unchanged to CvtPlatformServiceConfig. Four of them take the service class, a title and a logger
 * title, with an optional PlatformServicePhase, an optional preLoaded flag, or both. The other two
 * build a config from an existing EGM config or from a PlatformServiceDefinition.
 */
package com.caldanix.cvt.engine.services.egm;

import com.caldanix.cvt.engine.services.CvtPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.common.services.PlatformServicePhase;

public abstract class CvtEgmPlatformServiceConfig
        extends
        CvtPlatformServiceConfig {

    /**
     * The bound on the class parameter accepts only service classes whose config and API types are
     * EGM types, so a non-EGM service class is rejected at compile time.
     */
    protected CvtEgmPlatformServiceConfig(
            final Class<? extends CvtEgmPlatformService<? extends CvtEgmPlatformServiceConfig, ? extends CvtEgmPlatformServiceApi>> platformServiceClass,
            final String title, final String loggerTitle) {

        super(platformServiceClass, title, loggerTitle);
    }

    protected CvtEgmPlatformServiceConfig(
            final Class<? extends CvtEgmPlatformService<? extends CvtEgmPlatformServiceConfig, ? extends CvtEgmPlatformServiceApi>> platformServiceClass,
            final String title, final String loggerTitle,
            final boolean preLoaded) {

        super(platformServiceClass, title, loggerTitle, preLoaded);
    }

    protected CvtEgmPlatformServiceConfig(
            final Class<? extends CvtEgmPlatformService<? extends CvtEgmPlatformServiceConfig, ? extends CvtEgmPlatformServiceApi>> platformServiceClass,
            final String title, final String loggerTitle,
            final PlatformServicePhase phase) {

        super(platformServiceClass, title, loggerTitle, phase);
    }

    protected CvtEgmPlatformServiceConfig(
            final Class<? extends CvtEgmPlatformService<? extends CvtEgmPlatformServiceConfig, ? extends CvtEgmPlatformServiceApi>> platformServiceClass,
            final String title, final String loggerTitle,
            final PlatformServicePhase phase, final boolean preLoaded) {

        super(platformServiceClass, title, loggerTitle, phase, preLoaded);
    }

    /**
     * Accepts only another EGM config and hands it to the parent's copy form; which fields are
     * carried over is decided there.
     */
    protected CvtEgmPlatformServiceConfig(final CvtEgmPlatformServiceConfig config) {

        super(config);
    }

    /**
     * Builds the config from a PlatformServiceDefinition, leaving all interpretation of that
     * definition to the parent.
     */
    protected CvtEgmPlatformServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {

        super(platformServiceDefinition);
    }
}
