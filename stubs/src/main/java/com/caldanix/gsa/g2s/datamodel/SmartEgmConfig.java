// Stand-in for the maker's G2S library: the configuration of a smart EGM (its hosts, devices and settings).
package com.caldanix.gsa.g2s.datamodel;

import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SmartEgmConfig {
    private final G2SSchemaVersion schemaVersion;
    private final EgmId egmId;
    private final String egmUrl;
    private final List<Host> hosts = new ArrayList<>();
    private final List<AbstractDevice> devices = new ArrayList<>();
    private final SmartEgmConfiguration smartEgmConfiguration = new SmartEgmConfiguration();
    private String description = "";
    private String vendorType = "";
    private boolean nice;
    private boolean secondPassValidation;

    public SmartEgmConfig(final G2SSchemaVersion schemaVersion, final EgmId egmId, final String egmUrl) {
        this.schemaVersion = schemaVersion;
        this.egmId = egmId;
        this.egmUrl = egmUrl;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public EgmId getEgmId() {
        return egmId;
    }

    public String getEgmUrl() {
        return egmUrl;
    }

    /** Adds the host, replacing a host with the same id. */
    public synchronized void add(final Host host) {
        hosts.removeIf(h -> h.getHostId().equals(host.getHostId()));
        hosts.add(host);
    }

    public synchronized void add(final AbstractDevice device) {
        devices.add(device);
    }

    public synchronized Collection<Host> getHosts() {
        return Collections.unmodifiableList(new ArrayList<>(hosts));
    }

    /** The host with the id; HostId.ZERO (no host) gives a host entry for id 0 that is not in the list. */
    public synchronized Host getHost(final HostId hostId) {
        for (final Host host : hosts) {
            if (host.getHostId().equals(hostId)) {
                return host;
            }
        }
        return hostId.isZero() ? new Host("", hostId, egmId) : null;
    }

    public synchronized Collection<AbstractDevice> getDevices() {
        return Collections.unmodifiableList(new ArrayList<>(devices));
    }

    public Collection<AbstractDevice> getAllDevices() {
        return getDevices();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getVendorType() {
        return vendorType;
    }

    public void setVendorType(final String vendorType) {
        this.vendorType = vendorType;
    }

    public boolean isNice() {
        return nice;
    }

    public void setNice(final boolean nice) {
        this.nice = nice;
    }

    public boolean isSecondPassValidation() {
        return secondPassValidation;
    }

    public void setSecondPassValidation(final boolean secondPassValidation) {
        this.secondPassValidation = secondPassValidation;
    }

    public SmartEgmConfiguration getSmartEgmConfiguration() {
        return smartEgmConfiguration;
    }

    @Override
    public String toString() {
        return "SmartEgmConfig( egmId=" + egmId + ", url=" + egmUrl + ", hosts=" + hosts.size() + ", devices=" + devices.size() + " )";
    }

    /** EGM-wide settings. */
    public static final class SmartEgmConfiguration {
        private final CommunicationsConfiguration communicationsConfiguration = new CommunicationsConfiguration();

        public CommunicationsConfiguration getCommunicationsConfiguration() {
            return communicationsConfiguration;
        }
    }

    /** Communications settings of the EGM. */
    public static final class CommunicationsConfiguration {
        private boolean multicastSupported = true;

        public boolean isMulticastSupported() {
            return multicastSupported;
        }

        public void setMulticastSupported(final boolean multicastSupported) {
            this.multicastSupported = multicastSupported;
        }
    }
}
