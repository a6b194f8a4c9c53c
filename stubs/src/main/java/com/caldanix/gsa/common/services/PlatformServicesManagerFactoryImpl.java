// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): access to the process-wide manager.
package com.caldanix.gsa.common.services;

import uber.prime.utils.UberOptional;

/**
 * Hands out the one PlatformServicesManager of the process.
 */
public final class PlatformServicesManagerFactoryImpl {
    private static PlatformServicesManager instance = new PlatformServicesManager();

    private PlatformServicesManagerFactoryImpl() {
    }

    public static PlatformServicesManagerFactoryImpl newInstance() {
        return new PlatformServicesManagerFactoryImpl();
    }

    public PlatformServicesManager getInstance() {
        synchronized (PlatformServicesManagerFactoryImpl.class) {
            return instance;
        }
    }

    /** Shuts every registered service down and starts over with an empty manager. */
    public void shutdown() {
        final PlatformServicesManager old;
        synchronized (PlatformServicesManagerFactoryImpl.class) {
            old = instance;
            instance = new PlatformServicesManager();
        }
        old.shutdown();
    }

    public static <T> UberOptional<T> getServiceApi(final Class<T> clazz) {
        return newInstance().getInstance().getServiceApi(clazz);
    }

    public static <T> UberOptional<T> getServiceApi(final Class<T> clazz, final boolean quiet) {
        return newInstance().getInstance().getServiceApi(clazz, quiet);
    }
}
