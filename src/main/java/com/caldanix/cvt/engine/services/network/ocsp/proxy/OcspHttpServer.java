/*
 * Listens for OCSP proxy clients. The HttpServer base accepts sockets, and this subclass turns
 * each one into an OcspConnectionThread carrying the connection's serial number and the upstream
 * OCSP server URL.
 */
package com.caldanix.cvt.engine.services.network.ocsp.proxy;

import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceConfig;
import com.caldanix.cvt.engine.services.network.proxy.common.ConnectionThread;
import com.caldanix.cvt.engine.services.network.proxy.common.HttpServer;

import java.net.Socket;

final class OcspHttpServer extends HttpServer<OcspServiceConfig>
{
     OcspHttpServer(final OcspServiceConfig config)
     {
          super(OcspHttpServer.class, "OCSP Http Server", config);
     }

     @Override
     public String toString()
     {
          return ("OcspHttpServer( #" + getSerialNumber() + ", config=" + getConfig() + " )");
     }

     @Override
     protected ConnectionThread createConnectionThread(final int serialNumber, final OcspServiceConfig config, final Socket socket)
     {
          // Only the server URL is taken from the config here; the bind address, port and backlog
          // are used by the base class when it opens the server socket.
          return new OcspConnectionThread(serialNumber, config.getOcspServerUrl(), socket);
     }
}
