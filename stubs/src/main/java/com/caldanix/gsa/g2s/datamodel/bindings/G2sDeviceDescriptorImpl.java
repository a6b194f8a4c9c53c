// Stand-in for the maker's G2S library: a device descriptor built from a device for one requesting host.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class G2sDeviceDescriptorImpl implements G2sDeviceDescriptor {
    private final G2sDeviceIdentifier deviceIdentifier;
    private final HostId requestingHost;
    private final HostId ownerId;
    private final HostId configHost;
    private final Set<HostId> guests;
    private final boolean deviceActive;
    private final boolean egmEnabled;
    private final boolean hostEnabled;
    private final boolean egmLocked;
    private final boolean hostLocked;

    public G2sDeviceDescriptorImpl(final AbstractDevice device, final HostId requestingHost) {
        this.deviceIdentifier = new DeviceIdentifierImpl(device);
        this.requestingHost = requestingHost;
        this.ownerId = device.getOwnerId();
        this.configHost = device.isConfigHost(requestingHost) ? requestingHost : device.getOwnerId();
        this.guests = new LinkedHashSet<>(device.getGuestHosts());
        this.deviceActive = device.isDeviceActive();
        this.egmEnabled = device.isEgmEnabled();
        this.hostEnabled = device.isHostEnabled();
        this.egmLocked = device.isEgmLocked();
        this.hostLocked = device.isHostLocked();
    }

    @Override
    public G2sDeviceIdentifier getDeviceIdentifier() {
        return deviceIdentifier;
    }

    @Override
    public HostId getOwnerId() {
        return ownerId;
    }

    @Override
    public HostId getConfigHost() {
        return configHost;
    }

    public Collection<HostId> getGuests() {
        return guests;
    }

    @Override
    public boolean isDeviceOwner() {
        return ownerId.equals(requestingHost);
    }

    @Override
    public boolean isDeviceGuest() {
        return isDeviceGuest(requestingHost);
    }

    @Override
    public boolean isDeviceGuest(final HostId hostId) {
        return guests.contains(hostId);
    }

    @Override
    public boolean isDeviceConfig() {
        return configHost.equals(requestingHost);
    }

    @Override
    public boolean isDeviceActive() {
        return deviceActive;
    }

    @Override
    public boolean isEgmEnabled() {
        return egmEnabled;
    }

    @Override
    public boolean isHostEnabled() {
        return hostEnabled;
    }

    @Override
    public boolean isEgmLocked() {
        return egmLocked;
    }

    @Override
    public boolean isHostLocked() {
        return hostLocked;
    }

    @Override
    public String toString() {
        return "G2sDeviceDescriptor( device=" + deviceIdentifier + ", owner=" + ownerId + ", configHost=" + configHost
                + ", guests=" + guests + ", active=" + deviceActive + " )";
    }
}
