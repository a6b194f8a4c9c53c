// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.gc): garbage collector service config.
package com.caldanix.gsa.common.services.gc;

import com.caldanix.gsa.common.services.PlatformServiceConfig;

public final class GarbageCollectorServiceConfig extends PlatformServiceConfig {
    private final long intervalMillis;

    public GarbageCollectorServiceConfig() {
        this(5 * 60 * 1000L);
    }

    public GarbageCollectorServiceConfig(final long intervalMillis) {
        super(GarbageCollectorService.class, "Garbage Collector", "gc");
        this.intervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }
}
