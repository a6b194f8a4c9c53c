// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.executor): a shared thread pool as a service.
package com.caldanix.gsa.common.services.executor;

import com.caldanix.gsa.common.services.PlatformService;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import uber.prime.utils.ClassUtil;

public final class ExecutorService extends PlatformService<ExecutorServiceConfig, ExecutorServiceApi> {
    private volatile java.util.concurrent.ExecutorService pool;
    private final ExecutorServiceApi api = () -> pool;

    @ClassUtil.NewInstanceConstructor
    public ExecutorService(final ExecutorServiceConfig config) {
        super(config);
    }

    @Override
    public ExecutorServiceApi getApi() {
        return api;
    }

    @Override
    public void init() {
        final AtomicInteger count = new AtomicInteger();
        pool = Executors.newFixedThreadPool(Math.max(1, getConfig().getThreads()), r -> {
            final Thread t = new Thread(r, "platform-executor-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        super.init();
    }

    @Override
    public void shutdown() {
        if (pool != null) {
            pool.shutdownNow();
        }
        super.shutdown();
    }
}
