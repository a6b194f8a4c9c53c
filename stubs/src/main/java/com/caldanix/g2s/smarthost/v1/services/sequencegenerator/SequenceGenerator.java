// Plain stand-in for the maker's SmartHost G2S host engine: per-name increasing sequence numbers (bonus IDs, request IDs).
package com.caldanix.g2s.smarthost.v1.services.sequencegenerator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Each name counts on its own, starting from the current time in milliseconds so runs do not repeat. */
public final class SequenceGenerator {
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    private SequenceGenerator() {
    }

    public static long getNextSequenceNumberAsLong(final String name) {
        return SEQUENCES.computeIfAbsent(name, n -> new AtomicLong(System.currentTimeMillis())).incrementAndGet();
    }
}
