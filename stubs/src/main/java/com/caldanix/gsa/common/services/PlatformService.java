// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): base of every platform service.
package com.caldanix.gsa.common.services;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;

/**
 * A service built from its config. The launcher or the manager calls init() to start it, and
 * shutdown() when it is unregistered. getApi() is the object other services find through the
 * manager by the interfaces it implements. The service is itself a logger (named by its config's
 * logger title, else its class name).
 */
@SuppressWarnings("squid:S119")
public abstract class PlatformService<T extends PlatformServiceConfig, K extends PlatformServiceApi> extends LoggerProvider {
    private final T config;
    private final PlatformServiceSourceBase source;
    private final String title;
    private volatile boolean initialized;
    private volatile boolean started;
    private volatile boolean shutdown;

    protected PlatformService(final T config) {
        this(config, null, null);
    }

    protected PlatformService(final T config, final PlatformServiceSourceBase source) {
        this(config, source, null);
    }

    protected PlatformService(final T config, final String title) {
        this(config, null, title);
    }

    private PlatformService(final T config, final PlatformServiceSourceBase source, final String title) {
        super(loggerOf(config));
        this.config = config;
        this.source = source;
        this.title = title != null ? title : config != null && config.getTitle() != null ? config.getTitle()
                : getClass().getSimpleName();
    }

    /** @return the logger named by the config's logger title, else by its service class; the default one without a config. */
    private static ModernLogger loggerOf(final PlatformServiceConfig config) {
        if (config == null) {
            return LoggerFacade.getInstance();
        }
        return config.getLoggerTitle() != null ? LoggerFacade.getInstance(config.getLoggerTitle())
                : config.getPlatformServiceClass() != null ? LoggerFacade.getInstanceByClassName(config.getPlatformServiceClass())
                : LoggerFacade.getInstance();
    }

    public abstract K getApi();

    public T getConfig() {
        return config;
    }

    protected PlatformServiceSourceBase getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public PlatformServicePhase getPhase() {
        return config == null ? PlatformServicePhase.PRIMARY : config.getPhase();
    }

    /** Called once when the service is started. Subclasses call super.init(). */
    public void init() {
        initialized = true;
    }

    /** Set by the manager once init() has run. */
    void markStarted() {
        started = true;
    }

    /** Called when the manager unregisters the service or shuts down. Subclasses call super.shutdown(). */
    public void shutdown() {
        shutdown = true;
        started = false;
    }

    /** Called on every registered service once all services of a phase have started. */
    public void platformServicesReady(final PlatformServicePhase phase) {
        // Nothing by default.
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( " + title + " )";
    }
}
