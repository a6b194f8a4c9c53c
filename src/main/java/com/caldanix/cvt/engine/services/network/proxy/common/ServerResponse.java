/*
 * Performs one upstream hop for a proxied request. It opens a socket to the host and port of the
 * given server URL, has the subclass write the request headers, sends the client's request body,
 * then parses the reply into an HttpResponse and hex-dumps its contents to the log. The parsed
 * reply is kept in the headers field, which ProcessConnection reads for the status, Location and
 * body. Every early return leaves headers holding an object rather than null.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import uber.core.utils.SocketUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.UrlUtil;

public abstract class ServerResponse extends HttpComponent {
    /**
     * Width handed to TextUtil.hexDump for each line of the content dump.
     */
    private static final int HEX_DUMP_WIDTH = 16;

    /**
     * Starts as an empty response built in the constructor and is replaced by readHeaders or
     * setHttpHeaders, so callers get a non-null value even after an early return.
     */
    private HttpResponse headers;
    private final HttpRequest request;
    private final String resourceURI;
    private final String serverUrl;

    protected ServerResponse(final ProcessConnection processConnection,
                             final HttpRequest request,
                             final String serverURL,
                             final String resourceURI) {
        super(processConnection);

        this.request = request;
        serverUrl = serverURL;
        this.resourceURI = resourceURI;
        headers = new HttpResponse(this);
    }

    @Override
    public final void execute() {
        infof("Connect to real server at %s", getServerUrl());

        final URL url = UrlUtil.newInstance(getServerUrl());
        Socket socket = null;
        try {
            // Only the host and port of serverUrl are used to connect; the subclass header writer
            // can read getResourceURI for the request path.
            socket = SocketUtil.newSocket(url.getHost(), url.getPort());

        } catch (final SocketUtil.SocketUtilException e) {
            errorf(e, "Unable to open socket to real server at %s", getServerUrl());
            // On connect failure headers keep their constructor value, which the caller then takes
            // as the final response.
            return;
        }

        final OutputStream os = createOutputStream(socket);
        if (os == null) {
            SocketUtil.close(socket);
            return;
        }

        sendHttpHeaders(url, os);
        // The original client body is sent unchanged on every hop, including hops after a
        // redirect.
        send(os, getRequest().getContents());

        //
        // Read the response and contents from the server.
        //
        final InputStream is = createInputStream(socket);
        if (is == null) {
            SocketUtil.close(socket);
            // A 503 is set so the client still gets a status even though nothing was read
            // upstream.
            setHttpHeaders(this, 503, "Service is unavailable");
            return;
        }

        readHeaders(is);

        // Both branches dump the contents; they differ only in the warning logged for any code
        // other than 200, which includes 301 hops.
        switch (getHeaders().getStatusCode()) {
            case 200 :
                dumpOriginalContents();
                break;

            default :
                dumpOriginalContents();
                warnf("Uh-oh, we have a bad status code: %s [%s]", getHeaders().getStatusCode(), getHeaders().getReasonPhrase());
                break;
        }

        // These closes run only on the full path; the early returns above close just the socket
        // where one was opened.
        StreamUtil.close(os);
        StreamUtil.close(is);
        SocketUtil.close(socket);
    }

    public HttpResponse getHeaders() {
        return headers;
    }

    protected void dumpOriginalContents() {
        infof("Server Content Dump [%d bytes]", headers.getContentLength());

        final String[] hexDump = TextUtil.hexDump(headers.getContents(), HEX_DUMP_WIDTH, true);

        for (final String element : hexDump) {
            infof("* %s", element);
        }
    }

    protected HttpRequest getRequest() {
        return request;
    }

    protected String getResourceURI() {
        return resourceURI;
    }

    protected String getServerUrl() {
        return serverUrl;
    }

    protected void readHeaders(final InputStream is) {
        // Parsing from the live stream happens here, before execute closes the socket.
        headers = new HttpResponse(this, is);
        headers.execute();

        infof("HTTP Status Code: %s [%s]", headers.getStatusCode(), headers.getReasonPhrase());
    }

    protected abstract void sendHttpHeaders(final URL url, final OutputStream os);

    protected void setHttpHeaders(final ServerResponse serverResponse, final int statusCode, final String responsePhrase) {
        headers = new HttpResponse(serverResponse, statusCode, responsePhrase);
    }
}
