// Plain stand-in for the maker's SmartHost G2S host engine: the responses the simple response manager applies.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple;

import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.ResponseSkeleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;

public final class ResponseManagerConfig extends LoggerProvider {
    private final String source;
    private final String name;
    private final List<ResponseSkeleton> responses = new CopyOnWriteArrayList<>();

    private ResponseManagerConfig(final ModernLogger logger, final String source, final String name) {
        super(logger);
        this.source = source;
        this.name = name;
    }

    public static ResponseManagerConfig newInstance(final ModernLogger logger, final String source, final String name) {
        return new ResponseManagerConfig(logger, source, name);
    }

    public void add(final ResponseSkeleton response) {
        responses.add(response);
    }

    public List<ResponseSkeleton> getResponses() {
        return responses;
    }

    public boolean isEmpty() {
        return responses.isEmpty();
    }

    @Override
    public String toString() {
        return "ResponseManagerConfig( source=" + source + ", name=" + name + ", responses=" + responses.size() + " )";
    }
}
