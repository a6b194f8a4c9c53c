// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): what the launcher needs to create a service.
package com.caldanix.gsa.common.services;

/**
 * Names the service class to create and its title, logger title, start phase and pre-load flag.
 */
public abstract class PlatformServiceConfig {
    private final Class<? extends PlatformService> platformServiceClass;
    private final String title;
    private final String loggerTitle;
    private final PlatformServicePhase phase;
    private final boolean preLoaded;

    protected PlatformServiceConfig(final Class<? extends PlatformService> platformServiceClass, final String title,
            final String loggerTitle) {
        this(platformServiceClass, title, loggerTitle, PlatformServicePhase.PRIMARY, false);
    }

    protected PlatformServiceConfig(final Class<? extends PlatformService> platformServiceClass, final String title,
            final String loggerTitle, final boolean preLoaded) {
        this(platformServiceClass, title, loggerTitle, PlatformServicePhase.PRIMARY, preLoaded);
    }

    protected PlatformServiceConfig(final Class<? extends PlatformService> platformServiceClass, final String title,
            final String loggerTitle, final PlatformServicePhase phase) {
        this(platformServiceClass, title, loggerTitle, phase, false);
    }

    protected PlatformServiceConfig(final Class<? extends PlatformService> platformServiceClass, final String title,
            final String loggerTitle, final PlatformServicePhase phase, final boolean preLoaded) {
        this.platformServiceClass = platformServiceClass;
        this.title = title;
        this.loggerTitle = loggerTitle;
        this.phase = phase == null ? PlatformServicePhase.PRIMARY : phase;
        this.preLoaded = preLoaded;
    }

    protected PlatformServiceConfig(final PlatformServiceConfig config) {
        this(config.platformServiceClass, config.title, config.loggerTitle, config.phase, config.preLoaded);
    }

    protected PlatformServiceConfig(final PlatformServiceDefinition definition) {
        this(loadClass(definition.getClassName()), definition.getTitle(), definition.getLoggerTitle(),
                definition.getPhase(), definition.isPreLoaded());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends PlatformService> loadClass(final String className) {
        try {
            final Class<?> clazz = Class.forName(className);
            if (!PlatformService.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException(className + " is not a PlatformService");
            }
            return (Class<? extends PlatformService>) clazz;
        } catch (final ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown platform service class " + className, e);
        }
    }

    public Class<? extends PlatformService> getPlatformServiceClass() {
        return platformServiceClass;
    }

    public String getTitle() {
        return title;
    }

    public String getLoggerTitle() {
        return loggerTitle;
    }

    public PlatformServicePhase getPhase() {
        return phase;
    }

    public boolean isPreLoaded() {
        return preLoaded;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( title=" + title + ", phase=" + phase + " )";
    }
}
