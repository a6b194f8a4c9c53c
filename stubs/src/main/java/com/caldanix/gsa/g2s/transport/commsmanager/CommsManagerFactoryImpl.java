// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager): keeps the comms managers of the process.
package com.caldanix.gsa.g2s.transport.commsmanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommsManagerFactoryImpl {
    private static final List<G2sCommsManager> MANAGERS = new CopyOnWriteArrayList<>();

    private CommsManagerFactoryImpl() {
    }

    public static <T extends G2sCommsManager> T register(final T manager) {
        MANAGERS.add(manager);
        return manager;
    }

    public static List<G2sCommsManager> getCommsManagers() {
        return MANAGERS;
    }

    /** Shuts down every registered comms manager whose shutdown is not disabled. */
    public static void shutdown() {
        for (final G2sCommsManager manager : MANAGERS) {
            manager.shutdown();
            if (manager.isShutdown()) {
                MANAGERS.remove(manager);
            }
        }
    }
}
