// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): the registry of running services.
package com.caldanix.gsa.common.services;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uber.prime.utils.UberOptional;

/**
 * Holds the registered services in registration order. Services are found by class, and APIs by
 * the interfaces that a service's getApi() implements.
 */
public class PlatformServicesManager {
    private static final long WAIT_FOR_API_MILLIS = 60_000L;

    private final List<PlatformService<?, ?>> services = new CopyOnWriteArrayList<>();
    private final ServiceLog log = new ServiceLog(PlatformServicesManager.class.getName());

    PlatformServicesManager() {
    }

    /** Adds the service without starting it. */
    public void register(final PlatformService<?, ?> service) {
        if (service != null && !services.contains(service)) {
            services.add(service);
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /** Adds the service, then initialises and starts it. */
    public void registerAndStart(final PlatformService<?, ?> service) {
        register(service);
        start(service);
    }

    void start(final PlatformService<?, ?> service) {
        if (!service.isInitialized()) {
            log.infof("Initialise platform service %s", service.getTitle());
            service.init();
        }
        service.markStarted();
        synchronized (this) {
            notifyAll();
        }
    }

    /** Initialises and starts every registered service of the phase not yet started, then reports the phase ready. */
    public void startPlatformServices(final PlatformServicePhase phase) {
        for (final PlatformService<?, ?> service : services) {
            if (service.getPhase() == phase && !service.isStarted()) {
                start(service);
            }
        }
        for (final PlatformService<?, ?> service : services) {
            service.platformServicesReady(phase);
        }
    }

    /** Shuts the service down and removes it. */
    public void unregister(final PlatformService<?, ?> service) {
        if (service != null && services.remove(service)) {
            log.infof("Shutdown platform service %s", service.getTitle());
            service.shutdown();
        }
    }

    /** Shuts down every service, last registered first. */
    public void shutdown() {
        final List<PlatformService<?, ?>> reversed = new ArrayList<>(services);
        java.util.Collections.reverse(reversed);
        for (final PlatformService<?, ?> service : reversed) {
            try {
                unregister(service);
            } catch (final RuntimeException e) {
                log.errorf(e, "Shutdown of %s failed", service.getTitle());
            }
        }
    }

    public List<PlatformService<?, ?>> getPlatformServices() {
        return new ArrayList<>(services);
    }

    @SuppressWarnings("unchecked")
    public <T> UberOptional<T> getPlatformService(final Class<T> clazz) {
        for (final PlatformService<?, ?> service : services) {
            if (clazz.isInstance(service)) {
                return UberOptional.ofNullable((T) service);
            }
        }
        return UberOptional.empty();
    }

    public <T> UberOptional<T> getServiceApi(final Class<T> clazz) {
        return getServiceApi(clazz, false);
    }

    /** Finds the first registered service whose API implements clazz; quiet suppresses the warning when none does. */
    public <T> UberOptional<T> getServiceApi(final Class<T> clazz, final boolean quiet) {
        final T api = findApi(clazz);
        if (api == null && !quiet) {
            log.warnf("No platform service implements %s", clazz.getName());
        }
        return api == null ? UberOptional.empty() : UberOptional.ofNullable(api);
    }

    /** Like getServiceApi, but waits up to a minute for a service with that API to be registered and started. */
    public <T> UberOptional<T> waitForServiceApi(final Class<T> clazz) {
        final long end = System.currentTimeMillis() + WAIT_FOR_API_MILLIS;
        synchronized (this) {
            T api = findStartedApi(clazz);
            while (api == null) {
                final long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    wait(Math.min(left, 500L));
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                api = findStartedApi(clazz);
            }
            if (api == null) {
                api = findApi(clazz);
            }
            return api == null ? UberOptional.empty() : UberOptional.ofNullable(api);
        }
    }

    private <T> T findApi(final Class<T> clazz) {
        for (final PlatformService<?, ?> service : services) {
            final Object api = service.getApi();
            if (clazz.isInstance(api)) {
                return clazz.cast(api);
            }
        }
        return null;
    }

    private <T> T findStartedApi(final Class<T> clazz) {
        for (final PlatformService<?, ?> service : services) {
            final Object api = service.getApi();
            if (clazz.isInstance(api) && (service.isInitialized() || service.isStarted())) {
                return clazz.cast(api);
            }
        }
        return null;
    }
}
