// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): logging used by services and APIs.
package com.caldanix.gsa.common.services;

import java.util.IllegalFormatException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * printf-style logging on java.util.logging, shared by the service base classes.
 */
public class ServiceLog {
    private final Logger logger;

    public ServiceLog(final String name) {
        this.logger = Logger.getLogger(name == null ? "platform-service" : name);
    }

    static String format(final String format, final Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (final IllegalFormatException e) {
            return format;
        }
    }

    public void debugf(final String format, final Object... args) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(format(format, args));
        }
    }

    public void infof(final String format, final Object... args) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info(format(format, args));
        }
    }

    public void warnf(final String format, final Object... args) {
        logger.warning(format(format, args));
    }

    public void warnf(final Throwable t, final String format, final Object... args) {
        logger.log(Level.WARNING, format(format, args), t);
    }

    public void errorf(final String format, final Object... args) {
        logger.severe(format(format, args));
    }

    public void errorf(final Throwable t, final String format, final Object... args) {
        logger.log(Level.SEVERE, format(format, args), t);
    }
}
