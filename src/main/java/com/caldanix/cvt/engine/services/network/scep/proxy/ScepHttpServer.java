/*
 * Provides the SCEP version of the shared HttpServer: the base class does the server work, and
 * this subclass serves each connection with a ScepConnectionThread aimed at the configured SCEP
 * server URL.
 */
package com.caldanix.cvt.engine.services.network.scep.proxy;

import com.caldanix.cvt.engine.services.network.proxy.common.ConnectionThread;
import com.caldanix.cvt.engine.services.network.proxy.common.HttpServer;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceConfig;

import java.net.Socket;

public class ScepHttpServer
extends HttpServer<ScepServiceConfig> {

    ScepHttpServer(final ScepServiceConfig config) {
        super(ScepHttpServer.class, "SCEP Http Server", config);
    }

    @Override
    public String toString() {
        return "ScepHttpServer( #" + getSerialNumber() + ", config=" + getConfig() + " )";
    }

    @Override
    protected ConnectionThread createConnectionThread(final int aSerialNumber, final ScepServiceConfig config, final Socket socket) {
        return new ScepConnectionThread(aSerialNumber, config.getScepServerUrl(), socket);
    }
}
