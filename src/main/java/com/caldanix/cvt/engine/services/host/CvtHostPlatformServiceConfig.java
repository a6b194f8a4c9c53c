package com.caldanix.cvt.engine.services.host;

import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.common.services.PlatformServicePhase;

/**
 * Configuration base for host services only. Every constructor that names a service class accepts
 * only a class whose config and API types are host types.
 */
public abstract class CvtHostPlatformServiceConfig extends PlatformServiceConfig {
    // ----------------------------------------------------
    // Constructors

    /**
     * Define a platform service configuration with the default phase that needs to be created.
     *
     * @param platformServiceClass
     * @param title
     * @param loggerTitle
     */
    protected CvtHostPlatformServiceConfig(
            final Class<? extends CvtHostPlatformService<? extends CvtHostPlatformServiceConfig, ? extends CvtHostPlatformServiceApi>> platformServiceClass,
            final String title, final String loggerTitle) {
        // The raw cast drops the nested wildcard type arguments, which do not match the parent's
        // parameter type directly. The host bounds are enforced by this constructor's own
        // signature instead.
        super((Class) platformServiceClass, title, loggerTitle);
    }

    /**
     * Define a platform service configuration with the default phase that needs to be created.
     *
     * @param platformServiceClass
     * @param title
     * @param loggerTitle
     * @param preLoaded
     */
    protected CvtHostPlatformServiceConfig(
            final Class<? extends CvtHostPlatformService<? extends CvtHostPlatformServiceConfig, ? extends CvtHostPlatformServiceApi>> platformServiceClass,
            final String title, final String loggerTitle, final boolean preLoaded) {
        // These overloads make phase and preLoaded each optional. Per the docs, omitting phase
        // selects the default phase.
        super((Class) platformServiceClass, title, loggerTitle, preLoaded);
    }

    /**
     * Define a platform service configuration that needs to be created.
     *
     * @param platformServiceClass
     * @param title
     * @param loggerTitle
     * @param phase
     */
    protected CvtHostPlatformServiceConfig(
            final Class<? extends CvtHostPlatformService<? extends CvtHostPlatformServiceConfig, ? extends CvtHostPlatformServiceApi>> platformServiceClass,
            final String title, final String loggerTitle, final PlatformServicePhase phase) {
        super((Class) platformServiceClass, title, loggerTitle, phase);
    }

    /**
     * Define a platform service configuration that needs to be created.
     *
     * @param platformServiceClass
     * @param title
     * @param loggerTitle
     * @param phase
     * @param preLoaded
     */
    protected CvtHostPlatformServiceConfig(
            final Class<? extends CvtHostPlatformService<? extends CvtHostPlatformServiceConfig, ? extends CvtHostPlatformServiceApi>> platformServiceClass,
            final String title, final String loggerTitle, final PlatformServicePhase phase, final boolean preLoaded) {
        super((Class) platformServiceClass, title, loggerTitle, phase, preLoaded);
    }

    /**
     * Define a platform service configuration copied from another configuration.
     *
     * @param config
     */
    protected CvtHostPlatformServiceConfig(final CvtHostPlatformServiceConfig config) {
        // Copy constructor. It accepts only host configs, so a host config cannot be copied from a
        // general one through this class.
        super(config);
    }

    /**
     * Define a platform service configuration for a pre-existing service.
     *
     * @param platformServiceDefinition
     */
    protected CvtHostPlatformServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
        // No service class is supplied here, so the host type bound is not checked.
        super(platformServiceDefinition);
    }
}
