// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): logging used by services and APIs.
package com.caldanix.gsa.common.services;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;

/**
 * printf-style logging through the utility library's loggers, shared by the service base classes.
 */
public class ServiceLog {
    private final ModernLogger logger;

    public ServiceLog(final String name) {
        this.logger = LoggerFacade.getInstance(name == null ? "platform-service" : name);
    }

    public void debugf(final String format, final Object... args) {
        logger.debugf(format, args);
    }

    public void infof(final String format, final Object... args) {
        logger.infof(format, args);
    }

    public void warnf(final String format, final Object... args) {
        logger.warnf(format, args);
    }

    public void warnf(final Throwable t, final String format, final Object... args) {
        logger.warnf(t, format, args);
    }

    public void errorf(final String format, final Object... args) {
        logger.errorf(format, args);
    }

    public void errorf(final Throwable t, final String format, final Object... args) {
        logger.errorf(t, format, args);
    }
}
