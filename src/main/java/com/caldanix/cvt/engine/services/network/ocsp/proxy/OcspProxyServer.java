/*
 * Entry point of the OCSP proxy. The ProxyServer base is given an OcspHttpServer, built from the
 * same configuration, as its listening component.
 */
package com.caldanix.cvt.engine.services.network.ocsp.proxy;

import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceConfig;
import com.caldanix.cvt.engine.services.network.proxy.common.HttpServer;
import com.caldanix.cvt.engine.services.network.proxy.common.ProxyServer;

public final class OcspProxyServer extends ProxyServer<OcspServiceConfig>
{
     public OcspProxyServer(OcspServiceConfig config)
     {
          super(config);
     }

     @Override
     public String toString()
     {
          return ("OcspProxyServer( config=" + getConfig() + " )");
     }

     @Override
     protected HttpServer<OcspServiceConfig> createHttpServer(OcspServiceConfig config)
     {
          // Builds a new listening server on each call, using the configuration supplied by the
          // ProxyServer base.
          return new OcspHttpServer(config);
     }
}
