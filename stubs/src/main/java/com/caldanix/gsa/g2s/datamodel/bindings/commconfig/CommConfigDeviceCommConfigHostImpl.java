// Stand-in for the maker's G2S library: a commConfig host entry with its owned, config and guest device lists.
package com.caldanix.gsa.g2s.datamodel.bindings.commconfig;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CommConfigDeviceCommConfigHostImpl implements CommConfigDeviceCommConfigHostConfigurable {
    private final HostId hostId;
    private final int hostIndex;
    private String hostLocation;
    private boolean hostRegistered;
    private boolean useDefaultConfig;
    private boolean requiredForPlay;
    private long timeToLive;
    private long noResponseTimer;
    private boolean displayCommFault;
    private boolean allowMulticast;
    private boolean canModLocal;
    private boolean canModRemote;
    private final List<OwnedDevice> ownedDevices = new ArrayList<>();
    private final List<ConfigDevice> configDevices = new ArrayList<>();
    private final List<GuestDevice> guestDevices = new ArrayList<>();

    public CommConfigDeviceCommConfigHostImpl(final HostId hostId, final int hostIndex) {
        this.hostId = hostId;
        this.hostIndex = hostIndex;
    }

    @Override
    public HostId getHostId() {
        return hostId;
    }

    @Override
    public int getHostIndex() {
        return hostIndex;
    }

    @Override
    public String getHostLocation() {
        return hostLocation;
    }

    public void setHostLocation(final String hostLocation) {
        this.hostLocation = hostLocation;
    }

    @Override
    public boolean isHostRegistered() {
        return hostRegistered;
    }

    public void setHostRegistered(final boolean hostRegistered) {
        this.hostRegistered = hostRegistered;
    }

    @Override
    public boolean isUseDefaultConfig() {
        return useDefaultConfig;
    }

    public void setUseDefaultConfig(final boolean useDefaultConfig) {
        this.useDefaultConfig = useDefaultConfig;
    }

    @Override
    public boolean isRequiredForPlay() {
        return requiredForPlay;
    }

    public void setRequiredForPlay(final boolean requiredForPlay) {
        this.requiredForPlay = requiredForPlay;
    }

    @Override
    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(final long timeToLive) {
        this.timeToLive = timeToLive;
    }

    @Override
    public long getNoResponseTimer() {
        return noResponseTimer;
    }

    public void setNoResponseTimer(final long noResponseTimer) {
        this.noResponseTimer = noResponseTimer;
    }

    @Override
    public boolean isDisplayCommFault() {
        return displayCommFault;
    }

    public void setDisplayCommFault(final boolean displayCommFault) {
        this.displayCommFault = displayCommFault;
    }

    @Override
    public boolean isAllowMulticast() {
        return allowMulticast;
    }

    public void setAllowMulticast(final boolean allowMulticast) {
        this.allowMulticast = allowMulticast;
    }

    @Override
    public boolean isCanModLocal() {
        return canModLocal;
    }

    public void setCanModLocal(final boolean canModLocal) {
        this.canModLocal = canModLocal;
    }

    @Override
    public boolean isCanModRemote() {
        return canModRemote;
    }

    public void setCanModRemote(final boolean canModRemote) {
        this.canModRemote = canModRemote;
    }

    @Override
    public Collection<OwnedDevice> getOwnedDevices() {
        return Collections.unmodifiableList(ownedDevices);
    }

    @Override
    public Collection<ConfigDevice> getConfigDevices() {
        return Collections.unmodifiableList(configDevices);
    }

    @Override
    public Collection<GuestDevice> getGuestDevices() {
        return Collections.unmodifiableList(guestDevices);
    }

    public void addDevice(final OwnedDevice device) {
        ownedDevices.add(device);
    }

    public void addDevice(final ConfigDevice device) {
        configDevices.add(device);
    }

    public void addDevice(final GuestDevice device) {
        guestDevices.add(device);
    }

    @Override
    public String toString() {
        return "CommConfigHost( hostId=" + hostId + ", index=" + hostIndex + ", location=" + hostLocation + ", owned="
                + ownedDevices + ", config=" + configDevices + ", guest=" + guestDevices + " )";
    }

    private abstract static class ProfileDevice implements CommConfigProfileDevice {
        private final G2sDeviceIdentifier device;
        private final boolean deviceActive;

        ProfileDevice(final G2sDeviceIdentifier device, final boolean deviceActive) {
            this.device = device;
            this.deviceActive = deviceActive;
        }

        @Override
        public G2sDeviceIdentifier getDevice() {
            return device;
        }

        @Override
        public boolean isDeviceActive() {
            return deviceActive;
        }

        @Override
        public String toString() {
            return device.toDisplayable() + (deviceActive ? "" : "*");
        }
    }

    public static class OwnedDeviceImpl extends ProfileDevice implements OwnedDevice {
        public OwnedDeviceImpl(final G2sDeviceIdentifier device, final boolean deviceActive) {
            super(device, deviceActive);
        }
    }

    public static class ConfigDeviceImpl extends ProfileDevice implements ConfigDevice {
        public ConfigDeviceImpl(final G2sDeviceIdentifier device, final boolean deviceActive) {
            super(device, deviceActive);
        }
    }

    public static class GuestDeviceImpl extends ProfileDevice implements GuestDevice {
        public GuestDeviceImpl(final G2sDeviceIdentifier device, final boolean deviceActive) {
            super(device, deviceActive);
        }
    }
}
