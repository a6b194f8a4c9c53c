// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.executor): shared thread pool config.
package com.caldanix.gsa.common.services.executor;

import com.caldanix.gsa.common.services.PlatformServiceConfig;

public final class ExecutorServiceConfig extends PlatformServiceConfig {
    private final int threads;

    public ExecutorServiceConfig() {
        this(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }

    public ExecutorServiceConfig(final int threads) {
        super(ExecutorService.class, "Executor", "executor");
        this.threads = threads;
    }

    public int getThreads() {
        return threads;
    }
}
