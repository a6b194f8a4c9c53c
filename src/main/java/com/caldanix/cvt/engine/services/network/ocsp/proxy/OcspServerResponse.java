/*
 * Writes the request headers sent to the upstream OCSP server. The method comes from the client's
 * request, while the path, host and port come from the configured server URL.
 */
package com.caldanix.cvt.engine.services.network.ocsp.proxy;

import com.caldanix.cvt.engine.services.network.proxy.common.HttpRequest;
import com.caldanix.cvt.engine.services.network.proxy.common.ProcessConnection;
import com.caldanix.cvt.engine.services.network.proxy.common.ServerResponse;

import java.io.OutputStream;
import java.net.URL;

final class OcspServerResponse extends ServerResponse
{

     OcspServerResponse(ProcessConnection processConnection, HttpRequest request, String ocspServerUrl, String resourceURI)
     {
          super(processConnection, request, ocspServerUrl, resourceURI);
     }
     
     @Override
     public String toString()
     {
          return ("OcspServerResponse( headers=" + getHeaders() + " )");
     }

     @Override
     protected void sendHttpHeaders(final URL url, final OutputStream os)
     {
          // Only the path of the server URL is used, not the client's resource URI; for example, a
          // POST to a URL whose path is /ocsp gives "POST /ocsp HTTP/1.1".
          send(os, "%s %s HTTP/1.1", getRequest().getRequestType(), url.getPath());
          send(os, "Content-Type: application/ocsp-request");
          send(os, "Accept: application/ocsp-response");
          send(os, "User-Agent: CaldaNix OCSP Proxy Server");
          // URL.getPort returns -1 when the URL names no port, and the scheme's default is then
          // used, for example 80 for http.
          send(os, "Host: %s:%d", url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
          send(os, "Connection: keep-alive");
          // Uses the number of body bytes actually read from the client, which may be fewer than
          // the Content-Length the client declared.
          send(os, "%s: %d", CONTENT_LENGTH, getRequest().getContents().length);
          send(os, "");
     }
}
