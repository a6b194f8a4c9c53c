// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): a service described by name.
package com.caldanix.gsa.common.services;

/**
 * Describes a service by its class name, title, logger title, phase and pre-load flag, as read
 * from a configuration.
 */
public class PlatformServiceDefinition {
    private final String className;
    private final String title;
    private final String loggerTitle;
    private final PlatformServicePhase phase;
    private final boolean preLoaded;

    public PlatformServiceDefinition(final String className, final String title, final String loggerTitle,
            final PlatformServicePhase phase, final boolean preLoaded) {
        this.className = className;
        this.title = title;
        this.loggerTitle = loggerTitle;
        this.phase = phase == null ? PlatformServicePhase.PRIMARY : phase;
        this.preLoaded = preLoaded;
    }

    public String getClassName() {
        return className;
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
        return "PlatformServiceDefinition( " + className + ", " + title + ", " + phase + " )";
    }
}
