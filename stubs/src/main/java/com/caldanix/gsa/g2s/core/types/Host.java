// Stand-in for the maker's G2S library: a host in an EGM's host list (id, location, index, registration, permissions).
package com.caldanix.gsa.g2s.core.types;

import java.util.Objects;

public class Host {

    public static final String ELEMENT_NAME = "host";

    private final HostId hostId;
    private final EgmId egmId;
    private volatile String url;
    private volatile String description;
    private volatile int hostIndex;
    private volatile boolean hostRegistered = true;
    private final boolean canModLocal;
    private final boolean canModRemote;

    public Host(final String url, final HostId hostId, final EgmId egmId) {
        this(url, hostId, egmId, "", false, true);
    }

    public Host(final String url, final HostId hostId, final EgmId egmId, final String description,
                final boolean canModLocal, final boolean canModRemote) {
        this.url = url;
        this.hostId = Objects.requireNonNull(hostId, "hostId");
        this.egmId = egmId;
        this.description = description == null ? "" : description;
        this.canModLocal = canModLocal;
        this.canModRemote = canModRemote;
    }

    public HostId getHostId() {
        return this.hostId;
    }

    public EgmId getEgmId() {
        return this.egmId;
    }

    /** @return the host's URL. */
    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /** @return the host's location, its URL. */
    public String getHostLocation() {
        return this.url;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description == null ? "" : description;
    }

    public int getHostIndex() {
        return this.hostIndex;
    }

    public void setHostIndex(final int hostIndex) {
        this.hostIndex = hostIndex;
    }

    public boolean isHostRegistered() {
        return this.hostRegistered;
    }

    public void setHostRegistered(final boolean hostRegistered) {
        this.hostRegistered = hostRegistered;
    }

    public boolean isCanModLocal() {
        return this.canModLocal;
    }

    public boolean isCanModRemote() {
        return this.canModRemote;
    }

    @Override
    public String toString() {
        return "Host(" + this.hostIndex + ", " + this.hostId + ", " + this.url + ")";
    }
}
