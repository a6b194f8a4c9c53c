// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): base of every platform service.
package com.caldanix.gsa.common.services;

/**
 * A service built from its config. The launcher or the manager calls init() to start it, and
 * shutdown() when it is unregistered. getApi() is the object other services find through the
 * manager by the interfaces it implements.
 */
@SuppressWarnings("squid:S119")
public abstract class PlatformService<T extends PlatformServiceConfig, K extends PlatformServiceApi> {
    private final T config;
    private final PlatformServiceSourceBase source;
    private final String title;
    private final ServiceLog log;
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
        this.config = config;
        this.source = source;
        this.title = title != null ? title : config != null && config.getTitle() != null ? config.getTitle()
                : getClass().getSimpleName();
        this.log = new ServiceLog(config != null && config.getLoggerTitle() != null ? config.getLoggerTitle()
                : getClass().getName());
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

    public void debugf(final String format, final Object... args) {
        log.debugf(format, args);
    }

    public void infof(final String format, final Object... args) {
        log.infof(format, args);
    }

    public void warnf(final String format, final Object... args) {
        log.warnf(format, args);
    }

    public void warnf(final Throwable t, final String format, final Object... args) {
        log.warnf(t, format, args);
    }

    public void errorf(final String format, final Object... args) {
        log.errorf(format, args);
    }

    public void errorf(final Throwable t, final String format, final Object... args) {
        log.errorf(t, format, args);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( " + title + " )";
    }
}
