// Plain stand-in for the maker's SmartHost G2S host engine: starts the platform services of one SmartHost configuration.
package com.caldanix.g2s.smarthost.main;

import com.caldanix.g2s.smarthost.config.SmartHostConfig;
import com.caldanix.gsa.common.services.PlatformService;
import com.caldanix.gsa.common.services.PlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServicesManager;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.lang.reflect.Constructor;

import uber.prime.logger.LoggerProvider;

/** Creates each configured platform service through its (config) constructor and starts it. */
public class SmartHostMain extends LoggerProvider {
    private final SmartHostConfig config;

    public SmartHostMain(final SmartHostConfig config, final String loggerTitle) throws SmartHostMainException {
        super(SmartHostMain.class, loggerTitle);
        if (config == null) {
            throw new SmartHostMainException("No SmartHost configuration", null);
        }
        this.config = config;
    }

    public SmartHostConfig getConfig() {
        return config;
    }

    public void start() throws SmartHostMainException {
        final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();
        for (final PlatformServiceConfig serviceConfig : config.getPlatformServiceConfigs()) {
            manager.registerAndStart(create(serviceConfig));
        }
    }

    private PlatformService<?, ?> create(final PlatformServiceConfig serviceConfig) throws SmartHostMainException {
        final Class<?> serviceClass = serviceConfig.getPlatformServiceClass();
        for (final Constructor<?> constructor : serviceClass.getConstructors()) {
            final Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 1 && types[0].isInstance(serviceConfig)) {
                try {
                    return (PlatformService<?, ?>) constructor.newInstance(serviceConfig);
                } catch (final ReflectiveOperationException e) {
                    throw new SmartHostMainException("Unable to create " + serviceClass.getName(), e);
                }
            }
        }
        throw new SmartHostMainException(serviceClass.getName() + " has no constructor for its configuration", null);
    }

    public static class SmartHostMainException extends Exception {
        private static final long serialVersionUID = 1L;

        public SmartHostMainException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
