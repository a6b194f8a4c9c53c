// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): creates and starts configured services.
package com.caldanix.gsa.common.services;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uber.prime.utils.ClassUtil;

/**
 * Creates each configured service through its constructor marked @ClassUtil.NewInstanceConstructor,
 * orders them by phase, pre-load flag and declared @PlatformServiceDependency, registers them,
 * and initialises and starts the PRIMARY ones. SECONDARY services stay registered until
 * PlatformServicesManager#startPlatformServices(SECONDARY).
 */
public class PlatformServicesLauncher {
    private final List<PlatformServiceConfig> configs;
    private final ServiceLog log = new ServiceLog(PlatformServicesLauncher.class.getName());

    public PlatformServicesLauncher(final Collection<PlatformServiceConfig> configs) {
        this.configs = new ArrayList<>(configs);
    }

    public void execute() throws PlatformServiceLauncherException {
        final List<PlatformServiceConfig> ordered = order(configs);
        final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();

        final Map<PlatformServiceConfig, PlatformService<?, ?>> created = new LinkedHashMap<>();
        for (final PlatformServiceConfig config : ordered) {
            final PlatformService<?, ?> service = create(config);
            created.put(config, service);
            manager.register(service);
        }
        for (final PlatformService<?, ?> service : created.values()) {
            if (service.getPhase() != PlatformServicePhase.PRIMARY) {
                continue;
            }
            try {
                manager.start(service);
            } catch (final RuntimeException e) {
                throw new PlatformServiceLauncherException("Platform service " + service.getTitle()
                        + " failed to start: " + e.getMessage(), e);
            }
        }
        for (final PlatformService<?, ?> service : created.values()) {
            service.platformServicesReady(PlatformServicePhase.PRIMARY);
        }
    }

    static PlatformService<?, ?> create(final PlatformServiceConfig config) throws PlatformServiceLauncherException {
        final Class<? extends PlatformService> clazz = config.getPlatformServiceClass();
        if (clazz == null) {
            throw new PlatformServiceLauncherException("Config " + config + " names no service class", null);
        }
        final Constructor<?> constructor = findConstructor(clazz, config);
        if (constructor == null) {
            throw new PlatformServiceLauncherException("No constructor of " + clazz.getName() + " takes "
                    + config.getClass().getName(), null);
        }
        try {
            constructor.setAccessible(true);
            return (PlatformService<?, ?>) constructor.newInstance(config);
        } catch (final InvocationTargetException e) {
            throw new PlatformServiceLauncherException("Could not create " + clazz.getName() + ": "
                    + e.getCause(), e.getCause());
        } catch (final ReflectiveOperationException | RuntimeException e) {
            throw new PlatformServiceLauncherException("Could not create " + clazz.getName() + ": " + e, e);
        }
    }

    private static Constructor<?> findConstructor(final Class<?> clazz, final PlatformServiceConfig config) {
        Constructor<?> fallback = null;
        for (final Constructor<?> c : clazz.getDeclaredConstructors()) {
            if (c.getParameterCount() != 1 || !c.getParameterTypes()[0].isInstance(config)) {
                continue;
            }
            if (c.isAnnotationPresent(ClassUtil.NewInstanceConstructor.class)) {
                return c;
            }
            fallback = c;
        }
        return fallback;
    }

    /** PRIMARY before SECONDARY, pre-loaded first, and every service after the present services it depends on. */
    static List<PlatformServiceConfig> order(final List<PlatformServiceConfig> configs)
            throws PlatformServiceLauncherException {
        final List<PlatformServiceConfig> pending = new ArrayList<>();
        for (final PlatformServicePhase phase : PlatformServicePhase.values()) {
            for (final boolean preLoaded : new boolean[] {true, false}) {
                for (final PlatformServiceConfig c : configs) {
                    if (c.getPhase() == phase && c.isPreLoaded() == preLoaded) {
                        pending.add(c);
                    }
                }
            }
        }
        final List<PlatformServiceConfig> result = new ArrayList<>();
        while (!pending.isEmpty()) {
            PlatformServiceConfig next = null;
            for (final PlatformServiceConfig c : pending) {
                if (dependenciesMet(c, configs, result)) {
                    next = c;
                    break;
                }
            }
            if (next == null) {
                throw new PlatformServiceLauncherException("Platform service dependencies form a cycle among "
                        + pending, null);
            }
            pending.remove(next);
            result.add(next);
        }
        return result;
    }

    private static boolean dependenciesMet(final PlatformServiceConfig config, final List<PlatformServiceConfig> all,
            final List<PlatformServiceConfig> done) {
        final Class<?> serviceClass = config.getPlatformServiceClass();
        final PlatformServiceDependency dependency = serviceClass == null ? null
                : serviceClass.getAnnotation(PlatformServiceDependency.class);
        if (dependency == null) {
            return true;
        }
        for (final Class<? extends PlatformServiceConfig> wanted : dependency.dependentServices()) {
            for (final PlatformServiceConfig other : all) {
                if (other != config && wanted.isInstance(other) && !done.contains(other)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Raised when a configured service cannot be created, ordered or started. */
    public static class PlatformServiceLauncherException extends Exception {
        private static final long serialVersionUID = 1L;

        public PlatformServiceLauncherException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
