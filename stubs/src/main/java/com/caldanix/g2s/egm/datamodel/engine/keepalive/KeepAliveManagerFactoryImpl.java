// Plain stand-in for the maker's SmartEGM EGM engine: the timers that send the EGM's keepAlive commands.
package com.caldanix.g2s.egm.datamodel.engine.keepalive;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** One shared timer; shutdown stops it so no keepAlive is sent after the session. */
public final class KeepAliveManagerFactoryImpl {
    private static ScheduledExecutorService timer;

    private KeepAliveManagerFactoryImpl() {
    }

    public static synchronized ScheduledExecutorService getTimer() {
        if (timer == null || timer.isShutdown()) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                final Thread thread = new Thread(r, "egm-keep-alive");
                thread.setDaemon(true);
                return thread;
            });
        }
        return timer;
    }

    public static synchronized void shutdown() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }
}
