// Plain stand-in for the maker's SmartHost G2S host engine: the simple response manager.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.ResponseSkeleton;

import java.util.concurrent.atomic.AtomicLong;

import uber.prime.logger.LoggerProvider;

/**
 * Checks each inbound command against the configured responses; the first one that fires takes
 * the command over (the result is an "error") and may ask for it to be forwarded all the same.
 */
public class ResponseManagerImpl extends LoggerProvider implements ResponseManager {
    private static final AtomicLong SERIAL = new AtomicLong();
    private final long serialNumber = SERIAL.incrementAndGet();
    private volatile ResponseManagerConfig config;

    public ResponseManagerImpl(final Class<?> loggerClass, final String loggerTitle) {
        super(loggerClass, loggerTitle);
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    @Override
    public ResponseManagerConfig getConfig() {
        return config;
    }

    @Override
    public void setResponseManagerConfig(final ResponseManagerConfig config) {
        this.config = config;
    }

    @Override
    public void clear() {
        config = null;
    }

    @Override
    public ResponseManagerCallResult execute(final QueueEntry queueEntry) {
        final ResponseManagerConfig current = config;
        if (current == null) {
            return new ResponseManagerCallResult();
        }
        for (final ResponseSkeleton response : current.getResponses()) {
            if (response.fires(queueEntry.getCommand())) {
                final ApplyResult applyResult = new ApplyResult(response, queueEntry);
                processResult(applyResult);
                return new ResponseManagerCallResult(true, response.isForwardToSessionManager(), response.toString());
            }
        }
        return new ResponseManagerCallResult();
    }

    protected void processResult(final ApplyResult applyResult) {
        infof("Response manager applied %s", applyResult);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( #" + serialNumber + " )";
    }
}
