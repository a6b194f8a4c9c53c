/*
 * Holds one proxy configuration and manages the lifetime of the HTTP server built from it: start
 * asks the subclass for a server and runs it on a new named thread, and shutdown stops that server
 * and forgets it.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.UberDuration;
import uber.prime.utils.ValidateUtils;

/**
 * The basic architecture of the proxy server:
 *
 * 1. Listen for incoming connections from the CVT using an HTTP server
 *
 * 2. Forward the incoming request to the real server
 *
 * 3. Receive the response header back from the real server
 *
 *     a. Check to see if the location address is to be redirected.  If it is, then forward
 *        the incoming request to the next hop.
 *
 * 4. Read the response contents and transmit them back to the CVT.
 */
public abstract class ProxyServer<T extends ProxyServerConfig> {
    private final T config;
    /**
     * volatile so that a shutdown on another thread sees the server set by start; null before
     * start and after shutdown.
     */
    private volatile HttpServer<T> server;

    protected ProxyServer(final T config) {
        this.config = ValidateUtils.notNull(config);
    }

    /**
     * Shutdown the proxy server.  This has a 30-second timeout before it kills
     * the HTTP server.
     */
    public final void shutdown() {
        // Calls must follow start, because only start sets this field.
        this.server.shutdown(UberDuration.C_30_SECONDS.asMilliseconds());
        this.server = null;
    }

    /**
     * Start the proxy server.
     */
    public final void start() {
        // Each call builds a fresh server from the same config and replaces the field.
        this.server = createHttpServer(getConfig());
        ValidateUtils.notNull(this.server, "For some reason the HTTP Server is null");

        // The server runs on its own thread, so start returns at once instead of waiting for the
        // server to serve.
        final Thread thread = ThreadManagerUtil.newInstance(this.server, "CVT HTTP Proxy Server");
        thread.start();
    }

    protected abstract HttpServer<T> createHttpServer(final T config);

    protected T getConfig() {
        return this.config;
    }
}
