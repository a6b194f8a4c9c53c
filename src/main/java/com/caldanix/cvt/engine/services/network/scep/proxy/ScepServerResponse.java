/*
 * Builds the request the proxy sends on to the SCEP server. It copies the request type, user
 * agent, Accept and Connection values from the client's request and points Host at the target URL.
 */
package com.caldanix.cvt.engine.services.network.scep.proxy;

import com.caldanix.cvt.engine.services.network.proxy.common.HttpRequest;
import com.caldanix.cvt.engine.services.network.proxy.common.ProcessConnection;
import com.caldanix.cvt.engine.services.network.proxy.common.ServerResponse;

import java.io.OutputStream;
import java.net.URL;

public class ScepServerResponse
extends ServerResponse {


    public ScepServerResponse(final ProcessConnection processConnection, final HttpRequest request, final String scepServerUrl, final String resouceURI) {
        super(processConnection, request, scepServerUrl, resouceURI);
    }

    @Override
    public String toString() {
        return "ScepServerResponse( headers=" + getHeaders() + " )";
    }

    @Override
    protected void sendHttpHeaders(final URL url, final OutputStream os) {
        send(os,"%s %s HTTP/1.1",getRequest().getRequestType(),getResourceURI());
        send(os,"User-Agent: %s",getRequest().getUserAgent());
        // URL.getPort returns -1 when the URL has no explicit port, so the port is appended only
        // when present: host h with port 8080 yields h:8080, and without a port just h.
        send(os,"Host: %s%s",url.getHost(),url.getPort() == -1 ? "" : ":" + url.getPort());
        send(os,"Accept: %s",getRequest().getAccept());
        send(os,"Connection: %s",getRequest().getConnection());
        send(os,"");
    }


}
