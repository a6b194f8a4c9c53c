/*
 * Handles one client connection of the OCSP proxy. It supplies an OcspServerResponse to forward
 * the request upstream, and it writes the status line and response headers back to the client in
 * HTTP order, ending with a blank line.
 */
package com.caldanix.cvt.engine.services.network.ocsp.proxy;

import com.caldanix.cvt.engine.services.network.proxy.common.ConnectionThread;
import com.caldanix.cvt.engine.services.network.proxy.common.HttpRequest;
import com.caldanix.cvt.engine.services.network.proxy.common.ProcessConnection;
import com.caldanix.cvt.engine.services.network.proxy.common.ServerResponse;

import java.io.OutputStream;
import java.net.Socket;

final class OcspProcessConnection extends ProcessConnection
{
     OcspProcessConnection(ConnectionThread connectionThread, Socket socket, String ocspServerUrl)
     {
          super(connectionThread, socket, ocspServerUrl);
     }

     @Override
     protected ServerResponse createServerResponse(ProcessConnection processConnection, HttpRequest request, String serverUrl, String resourceURI)
     {
          return new OcspServerResponse(processConnection, request, serverUrl, resourceURI);
     }

     @Override
     protected void sendHttpHeaders(final ServerResponse response, final OutputStream os)
     {
          // The status line comes from the parsed upstream headers; for example, code 200 with
          // reason "OK" gives "HTTP/1.1 200 OK", and send appends CRLF.
          send(os, "HTTP/1.1 %d %s", response.getHeaders().getStatusCode(), response.getHeaders().getReasonPhrase());
          send(os, "%s: %d", CONTENT_LENGTH, response.getHeaders().getContentLength());
          send(os, "Content-Type: %s", response.getHeaders().getContentType());
          // Last-Modified and Date are both set to the time these headers are written, not to
          // values received from the OCSP server.
          send(os, "Last-Modified: %s", formatTheDate());
          send(os, "Server: CaldaNix OCSP Proxy Server");
          send(os, "Date: %s", formatTheDate());
          // An empty format sends only CRLF, which ends the header block; any body must be written
          // after this.
          send(os, "");
     }
}
