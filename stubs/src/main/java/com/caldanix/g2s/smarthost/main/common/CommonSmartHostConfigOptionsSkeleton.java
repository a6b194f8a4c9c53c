// Plain stand-in for the maker's SmartHost G2S host engine: the SmartHost options (hosts, addresses, gzip) read from config-options.
package com.caldanix.g2s.smarthost.main.common;

import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 * The hosts to bind, each with a plain and an SSL URL. An element of the options file sets the
 * option of its local name (host-id, bind-address, path, ssl-bind-address, port, ssl-port).
 */
public abstract class CommonSmartHostConfigOptionsSkeleton {
    private static volatile String configDir = "";

    private final List<HostEntry> hosts = new CopyOnWriteArrayList<>();
    private HostId hostId;
    private String bindAddress = "";
    private String path = "/";
    private String sslBindAddress = "";
    private int port;
    private int sslPort;
    private boolean gzipInStack;
    private boolean gzipPayload;
    private List<HostEntry> backup = List.of();

    protected CommonSmartHostConfigOptionsSkeleton() {
    }

    protected CommonSmartHostConfigOptionsSkeleton(final HostId hostId, final String bindAddress, final String path,
            final String sslBindAddress, final int port, final int sslPort) {
        this.hostId = hostId;
        this.bindAddress = bindAddress;
        this.path = path;
        this.sslBindAddress = sslBindAddress;
        this.port = port;
        this.sslPort = sslPort;
        fixUp();
    }

    public static String getConfigDir() {
        return configDir;
    }

    public static void setConfigDir(final String dir) {
        configDir = dir == null ? "" : dir;
    }

    public void add(final HostId host, final String url, final String sslUrl) {
        hosts.add(new HostEntry(host, url == null ? "" : url, sslUrl == null ? "" : sslUrl));
    }

    public List<HostEntry> getHosts() {
        return hosts;
    }

    /** Keeps the current hosts so that a later failed load can fall back to them. */
    public void updateBackupValues() {
        backup = List.copyOf(hosts);
    }

    public List<HostEntry> getBackupValues() {
        return backup;
    }

    protected void setConfigElement(final Element element) {
        final String value = element.getTextContent().trim();
        switch (element.getLocalName()) {
            case "host-id":
                hostId = HostId.getInstance(value);
                break;
            case "bind-address":
                bindAddress = value;
                break;
            case "path":
                path = value;
                break;
            case "ssl-bind-address":
                sslBindAddress = value;
                break;
            case "port":
                port = Integer.parseInt(value);
                break;
            case "ssl-port":
                sslPort = Integer.parseInt(value);
                break;
            default:
                break;
        }
    }

    /** Adds the single host given by the separate options when no host was listed. */
    protected void fixUp() {
        if (hosts.isEmpty() && hostId != null) {
            final String url = port > 0 ? "http://" + bindAddress + ":" + port + path : "";
            final String sslUrl = sslPort > 0 ? "https://" + sslBindAddress + ":" + sslPort + path : "";
            add(hostId, url, sslUrl);
        }
    }

    public boolean isGzipInStack() {
        return gzipInStack;
    }

    public void setGzipInStack(final boolean gzipInStack) {
        this.gzipInStack = gzipInStack;
    }

    public boolean isGzipPayload() {
        return gzipPayload;
    }

    public void setGzipPayload(final boolean gzipPayload) {
        this.gzipPayload = gzipPayload;
    }

    /** One host with its plain and SSL URL (either may be empty). */
    public static final class HostEntry {
        private final HostId hostId;
        private final String url;
        private final String sslUrl;

        HostEntry(final HostId hostId, final String url, final String sslUrl) {
            this.hostId = hostId;
            this.url = url;
            this.sslUrl = sslUrl;
        }

        public HostId getHostId() {
            return hostId;
        }

        public String getUrl() {
            return url;
        }

        public String getSslUrl() {
            return sslUrl;
        }
    }
}
