// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): base of service API implementations.
package com.caldanix.gsa.common.services;

import uber.prime.logger.ModernLogger;

/**
 * Gives API implementations the same printf-style logging as the services.
 */
public abstract class PlatformServiceApiSkeleton implements PlatformServiceApi {
    private final ServiceLog log;

    protected PlatformServiceApiSkeleton() {
        this.log = new ServiceLog(getClass().getName());
    }

    protected PlatformServiceApiSkeleton(final Class<?> clazz) {
        this.log = new ServiceLog(clazz.getName());
    }

    protected PlatformServiceApiSkeleton(final Class<?> clazz, final String title) {
        this.log = new ServiceLog(title != null ? title : clazz.getName());
    }

    protected PlatformServiceApiSkeleton(final ModernLogger logger) {
        this.log = new ServiceLog(logger == null ? getClass().getName() : logger.getName());
    }

    public void debugf(final String format, final Object... args) {
        log.debugf(format, args);
    }

    public void infof(final String format, final Object... args) {
        log.infof(format, args);
    }

    public void warnf(final String format, final Object... args) {
        log.warnf(format, args);
    }

    public void errorf(final String format, final Object... args) {
        log.errorf(format, args);
    }

    public void errorf(final Throwable t, final String format, final Object... args) {
        log.errorf(t, format, args);
    }
}
