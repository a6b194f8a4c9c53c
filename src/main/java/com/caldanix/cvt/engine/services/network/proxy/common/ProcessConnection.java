/*
 * Serves one accepted client socket. It reads the client's HTTP request, forwards it upstream
 * through a ServerResponse that a subclass builds, follows 301 redirects by rebuilding the target
 * URL and resource path, then writes the final response's headers and body back to the client and
 * closes the socket. Subclasses supply how each upstream response is created and how response
 * headers are written, while this class fixes the order: read, forward, reply, close.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;

import uber.prime.utils.ValidateUtils;

/**
 * Runs as an HttpComponent whose execute covers the whole lifetime of one client connection; the
 * socket belongs to this object and is closed at the end of execute.
 */
public abstract class ProcessConnection extends HttpComponent {
    /**
     * Upstream URL for the first hop; redirects change only a local copy inside processConnection,
     * so this value is never altered.
     */
    private final String serverUrl;
    private final Socket socket;

    protected ProcessConnection(final ConnectionThread connectionThread,
                                final Socket socket,
                                final String serverUrl) {
        super(connectionThread);

        this.socket = socket;
        this.serverUrl = serverUrl;
    }

    @Override
    public void execute() {
        // Must finish before the close below, since both reading the request and writing the reply
        // go through this socket.
        processConnection();

        try {
            infof("Closed connection %s", getSocket());

            // Closed whether or not a response could be written, which ends the client's
            // connection.
            getSocket().close();

        } catch (final IOException e) {
            errorf(e, "Unable to close socket");
        }
    }

    /**
     * Subclasses return a new upstream exchange for each hop; it is called again with the new URL
     * and path after every 301.
     */
    protected abstract ServerResponse createServerResponse(final ProcessConnection processConnection,
                                                           final HttpRequest httpRequest,
                                                           final String serverURL,
                                                           final String resourceURI);

    protected String getServerUrl() {
        return serverUrl;
    }

    protected Socket getSocket() {
        return socket;
    }

    /**
     * Called before the body goes out through send, so it writes only the status line and header
     * part.
     */
    protected abstract void sendHttpHeaders(final ServerResponse response, final OutputStream os);

    private void processConnection() {
        final InputStream is = createInputStream(getSocket());
        // The request is parsed once, before any upstream call, so its resource path and contents
        // are reused unchanged on every redirect hop.
        final HttpRequest request = new HttpRequest(this, is);
        request.execute();

        ServerResponse response = null;
        String currentServerUrl = getServerUrl();
        String resourceURI = request.getResourceURI();

        // Follow permanent redirects until a non-redirect response arrives.
        do {
            response = createServerResponse(this, request, currentServerUrl, resourceURI);
            response.execute();

            // Only 301 is followed; any other code, including other redirect codes, ends the loop
            // and goes to the client as it is.
            if (response.getHeaders().getStatusCode() == 301) {
                // The location may be absolute, with or without a path, or relative to the URL asked.
                final URI location = URI.create(currentServerUrl).resolve(response.getHeaders().getLocation());
                // The full resolved URL becomes the next base, so a relative Location on a later
                // hop resolves against this hop's path.
                currentServerUrl = location.toString();
                final String path = location.getRawPath().isEmpty() ? "/" : location.getRawPath();
                resourceURI = location.getRawQuery() == null ? path : path + "?" + location.getRawQuery();
            } else {
                break;
            }
        } while (true);

        sendResponse(response);
    }

    private void sendResponse(final ServerResponse response) {
        ValidateUtils.notNull(response, "response cannot be null");
        ValidateUtils.notNull(response.getHeaders(), "response.headers cannot be null");

        final OutputStream os = createOutputStream(getSocket());
        // A null stream means the client side cannot be written; the response is dropped and
        // execute still closes the socket.
        if (os == null) {
            return;
        }

        infof("Send back content");
        sendHttpHeaders(response, os);

        infof("Send back content %d bytes", response.getHeaders().getContentLength());
        // The body comes from the headers object of the final hop, the same object whose length
        // was just logged.
        send(os, response.getHeaders().getContents());

        try {
            // Flushing before close pushes any buffered bytes to the client; failures here are
            // only logged.
            os.flush();
            os.close();

        } catch (final IOException e) {
            errorf(e, "Unable to flush/close output stream");
        }
    }
}
