// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.http): static content on the JDK's com.sun.net.httpserver, bound to loopback.
package com.caldanix.gsa.common.services.http;

import com.caldanix.gsa.common.services.PlatformService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uber.prime.utils.ClassUtil;

public final class HttpHostingService extends PlatformService<HttpHostingServiceConfig, HttpHostingServiceApi>
        implements HttpHostingServiceApi {
    private final Map<Integer, HttpServer> servers = new ConcurrentHashMap<>();

    @ClassUtil.NewInstanceConstructor
    public HttpHostingService(final HttpHostingServiceConfig config) {
        super(config);
    }

    @Override
    public HttpHostingServiceApi getApi() {
        return this;
    }

    @Override
    public synchronized boolean publish(final URL url, final String rootDir, final String path) {
        final int port = url.getPort() > 0 ? url.getPort() : 80;
        final File root = new File(rootDir);
        final String context = path == null || path.isEmpty() ? "/" : path.startsWith("/") ? path : "/" + path;
        try {
            HttpServer server = servers.get(port);
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.start();
                servers.put(port, server);
            }
            server.createContext(context, exchange -> serve(exchange, root, context));
            infof("Publishing %s at http://%s:%d%s", root, InetAddress.getLoopbackAddress().getHostAddress(), port,
                    context);
            return true;
        } catch (final IOException | IllegalArgumentException e) {
            errorf(e, "Cannot publish %s on port %d", rootDir, port);
            return false;
        }
    }

    @Override
    public synchronized void unpublish(final URL url, final String path) {
        final HttpServer server = servers.get(url.getPort() > 0 ? url.getPort() : 80);
        if (server != null) {
            try {
                server.removeContext(path == null || path.isEmpty() ? "/" : path.startsWith("/") ? path : "/" + path);
            } catch (final IllegalArgumentException e) {
                // Not published.
            }
        }
    }

    private static void serve(final HttpExchange exchange, final File root, final String context) throws IOException {
        try {
            String rel = exchange.getRequestURI().getPath().substring(context.length());
            if (rel.isEmpty() || rel.endsWith("/")) {
                rel = rel + "index.html";
            }
            final File file = new File(root, rel).getCanonicalFile();
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                final String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                final byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
        } finally {
            exchange.close();
        }
    }

    @Override
    public synchronized void shutdown() {
        for (final HttpServer server : servers.values()) {
            server.stop(0);
        }
        servers.clear();
        super.shutdown();
    }
}
