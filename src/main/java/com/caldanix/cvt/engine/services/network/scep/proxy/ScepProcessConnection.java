/*
 * Processes a single client connection for the SCEP proxy. It builds a ScepServerResponse for each
 * requested resource and writes the HTTP response headers sent back to the client.
 */
package com.caldanix.cvt.engine.services.network.scep.proxy;

import com.caldanix.cvt.engine.services.network.proxy.common.ConnectionThread;
import com.caldanix.cvt.engine.services.network.proxy.common.HttpRequest;
import com.caldanix.cvt.engine.services.network.proxy.common.ProcessConnection;
import com.caldanix.cvt.engine.services.network.proxy.common.ServerResponse;

import java.io.OutputStream;
import java.net.Socket;

final class ScepProcessConnection
extends ProcessConnection {

    public ScepProcessConnection(final ConnectionThread connectionThread, final Socket socket, final String serverUrl) {
        super(connectionThread, socket, serverUrl);
    }

    @Override
    protected ServerResponse createServerResponse(final ProcessConnection processConnection, final HttpRequest request, final String serverUrl, final String resourceURI) {
        return new ScepServerResponse(processConnection, request, serverUrl, resourceURI);
    }

    @Override
    protected void sendHttpHeaders(final ServerResponse response, final OutputStream os) {
        send(os,"HTTP/1.1 %d %s",
            Integer.valueOf(response.getHeaders().getStatusCode()),
            response.getHeaders().getReasonPhrase());
        send(os,"%s: %d","Content-Length",
            response.getHeaders().getContentLength());
        send(os,"Content-Type: %s",response.getHeaders().getContentType());
        send(os,"Last-Modified: %s",formatTheDate());
        send(os,"Server: CaldaNix SCEP Proxy Server");
        send(os,"Date: %s",formatTheDate());
        // The empty line ends the header block as HTTP requires; without it, the client would read
        // the following bytes as more headers.
        send(os,"");
    }


}
