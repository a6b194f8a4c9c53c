// Plain stand-in for the maker's SmartEGM EGM engine: the base of an EGM transport, with its logger.
package com.caldanix.g2s.egm.datamodel.engine.egm;

import uber.prime.logger.LoggerProvider;

public abstract class EGMTransportSkeleton extends LoggerProvider implements EGMTransport {
    protected EGMTransportSkeleton(final Class<?> loggerClass, final String loggerTitle) {
        super(loggerClass, loggerTitle);
    }
}
