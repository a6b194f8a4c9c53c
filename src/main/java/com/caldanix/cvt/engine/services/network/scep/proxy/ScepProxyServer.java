/*
 * Serves as the entry point of the SCEP proxy. ProxyServer runs the generic logic and calls
 * createHttpServer, where this subclass supplies a ScepHttpServer, which in turn leads to
 * ScepConnectionThread, ScepProcessConnection and ScepServerResponse per connection.
 */
package com.caldanix.cvt.engine.services.network.scep.proxy;

import com.caldanix.cvt.engine.services.network.proxy.common.HttpServer;
import com.caldanix.cvt.engine.services.network.proxy.common.ProxyServer;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceConfig;

public class ScepProxyServer
extends ProxyServer<ScepServiceConfig> {


    public ScepProxyServer(final ScepServiceConfig config) {
        super(config);
    }

    @Override
    public String toString() {
        return "ScepProxyServer( config=" + getConfig() + " )";
    }

    @Override
    protected HttpServer<ScepServiceConfig> createHttpServer(final ScepServiceConfig config) {
        return new ScepHttpServer(config);
    }



}
