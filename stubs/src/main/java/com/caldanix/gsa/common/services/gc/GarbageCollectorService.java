// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.gc): asks the JVM for a collection at a fixed interval.
package com.caldanix.gsa.common.services.gc;

import com.caldanix.gsa.common.services.PlatformService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uber.prime.utils.ClassUtil;

public final class GarbageCollectorService extends PlatformService<GarbageCollectorServiceConfig, GarbageCollectorServiceApi> {
    private final GarbageCollectorServiceApi api = System::gc;
    private ScheduledExecutorService timer;

    @ClassUtil.NewInstanceConstructor
    public GarbageCollectorService(final GarbageCollectorServiceConfig config) {
        super(config);
    }

    @Override
    public GarbageCollectorServiceApi getApi() {
        return api;
    }

    @Override
    public void init() {
        super.init();
        final long interval = Math.max(1000L, getConfig().getIntervalMillis());
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            final Thread t = new Thread(r, "garbage-collector");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(api::collect, interval, interval, TimeUnit.MILLISECONDS);
    }

    @Override
    public void shutdown() {
        if (timer != null) {
            timer.shutdownNow();
        }
        super.shutdown();
    }
}
