/*
 * Abstract base for the configurations of CVT platform services. Every constructor forwards to
 * PlatformServiceConfig. The first four take a service class whose config type must be a
 * CvtPlatformServiceConfig, along with a title, a logger title and an optional phase and preloaded
 * flag. The last two take an existing CVT config or a PlatformServiceDefinition.
 */
package com.caldanix.cvt.engine.services;

import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceApi;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.common.services.PlatformServicePhase;

public abstract class CvtPlatformServiceConfig extends PlatformServiceConfig {
    @SuppressWarnings("squid:S00107")
    protected CvtPlatformServiceConfig(
        final Class<? extends PlatformService<? extends CvtPlatformServiceConfig, ? extends PlatformServiceApi>>
                platformServiceClass,
        final String title, final String loggerTitle) {
        // The raw Class cast passes the argument on without its generic type. The compile-time
        // check on callers comes from this constructor's own parameter bound, which accepts only
        // service classes configured by a CvtPlatformServiceConfig, and the three overloads below
        // rely on the same cast.
        super((Class) platformServiceClass, title, loggerTitle);
    }

    @SuppressWarnings("squid:S00107")
    protected CvtPlatformServiceConfig(
        final Class<? extends PlatformService<? extends CvtPlatformServiceConfig, ? extends PlatformServiceApi>>
                platformServiceClass,
        final String title, final String loggerTitle, final boolean preLoaded) {
        super((Class) platformServiceClass, title, loggerTitle, preLoaded);
    }

    @SuppressWarnings("squid:S00107")
    protected CvtPlatformServiceConfig(
        final Class<? extends PlatformService<? extends CvtPlatformServiceConfig, ? extends PlatformServiceApi>>
                platformServiceClass,
        final String title, final String loggerTitle, final PlatformServicePhase phase) {
        super((Class) platformServiceClass, title, loggerTitle, phase);
    }

    @SuppressWarnings("squid:S00107")
    protected CvtPlatformServiceConfig(
        final Class<? extends PlatformService<? extends CvtPlatformServiceConfig, ? extends PlatformServiceApi>>
                platformServiceClass, final String title, final String loggerTitle, final PlatformServicePhase phase,
        final boolean preLoaded) {
        super((Class) platformServiceClass, title, loggerTitle, phase, preLoaded);
    }

    /**
     * The parameter type limits the source config passed to the superclass to
     * CvtPlatformServiceConfig instances.
     */
    protected CvtPlatformServiceConfig(final CvtPlatformServiceConfig config) {
        super(config);
    }

    protected CvtPlatformServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
        super(platformServiceDefinition);
    }
}
