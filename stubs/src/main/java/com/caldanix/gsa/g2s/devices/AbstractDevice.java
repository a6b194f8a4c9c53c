// Stand-in for the maker's G2S library: the state a G2S device keeps in the data model (owner, guests, flags, groups).
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.utils.BeanProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import uber.prime.logger.LoggerProvider;

public abstract class AbstractDevice implements G2sCommandDevice, Comparable<AbstractDevice> {
    private final G2SSchemaVersion schemaVersion;
    private final LoggerProvider logger;
    private final DeviceClass deviceClass;
    private final DeviceId deviceId;
    private Host host;
    private final Set<HostId> guestHosts = new LinkedHashSet<>();
    private final Set<HostId> configHosts = new LinkedHashSet<>();
    private final List<FunctionalGroup> defaultFunctionalGroups = new ArrayList<>();
    private final List<FunctionalGroup> functionalGroups = new ArrayList<>();
    private boolean egmEnabled;
    private boolean hostEnabled;
    private boolean deviceActive = true;
    private boolean hostSide;
    private boolean egmLocked;
    private boolean hostLocked;
    private boolean profileUpdated;
    private OptionConfigOptionList2 optionList;

    protected AbstractDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger,
            final DeviceClass deviceClass, final DeviceId deviceId, final Host host) {
        this.schemaVersion = schemaVersion;
        this.logger = logger;
        this.deviceClass = deviceClass;
        this.deviceId = deviceId;
        this.host = host;
        loadFunctionalGroups();
    }

    /** The device starts with every functional group the schema defines for its class. */
    private void loadFunctionalGroups() {
        final G2sFunctionalGroups schemaGroups = schemaVersion == null ? null : schemaVersion.getFunctionalGroups();
        final G2sFunctionalGroups.DeviceClassFunctionalGroups classGroups =
                schemaGroups == null ? null : schemaGroups.getFunctionalGroup(deviceClass);
        if (classGroups == null) {
            return;
        }
        for (final G2sFunctionalGroups.FunctionalGroup group : classGroups.getFunctionalGroups()) {
            addFunctionalGroup(group.getCode(), group.getName());
        }
    }

    /** The profile bean of the device, or null when the device keeps no profile. */
    public Object getProfileBean() {
        return null;
    }

    /** Copies the simple values of a profile received from the EGM into the device's profile. */
    public void update(final Object profile) {
        if (getProfileBean() != null && BeanProperties.copy(profile, getProfileBean()) > 0) {
            profileUpdated = true;
        }
    }

    /** Takes the simple values (enabled and locked flags) of a status received from the EGM. */
    public void updateDirect(final Object status) {
        BeanProperties.copy(status, this);
    }

    protected LoggerProvider getLogger() {
        return logger;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    @Override
    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    @Override
    public DeviceId getDeviceId() {
        return deviceId;
    }

    public G2sDeviceIdentifier getDeviceIdentifier() {
        return new DeviceIdentifierImpl(deviceClass, deviceId);
    }

    public Host getHost() {
        return host;
    }

    public void setHost(final Host host) {
        this.host = host;
    }

    public HostId getOwnerId() {
        return host == null ? HostId.ZERO : host.getHostId();
    }

    public boolean isOwner(final HostId hostId) {
        return hostId != null && host != null && hostId.equals(host.getHostId());
    }

    public boolean isDeviceOwner(final HostId hostId) {
        return isOwner(hostId);
    }

    /** True when a host owns the device. */
    public boolean isDeviceOwner() {
        return host != null && !getOwnerId().isZero();
    }

    public Collection<HostId> getGuestHosts() {
        return Collections.unmodifiableSet(guestHosts);
    }

    public void addGuestHost(final HostId hostId) {
        if (hostId != null && !isOwner(hostId)) {
            guestHosts.add(hostId);
        }
    }

    public void removeGuestHost(final HostId hostId) {
        guestHosts.remove(hostId);
    }

    public boolean isGuestHost(final HostId hostId) {
        return guestHosts.contains(hostId);
    }

    public boolean isDeviceGuest(final HostId hostId) {
        return isGuestHost(hostId);
    }

    public Collection<HostId> getConfigHosts() {
        return Collections.unmodifiableSet(configHosts);
    }

    public void addConfigHost(final HostId hostId) {
        if (hostId != null) {
            configHosts.add(hostId);
        }
    }

    /** The owner is always a configuration host; others are configuration hosts when added as such. */
    public boolean isConfigHost(final HostId hostId) {
        return isOwner(hostId) || configHosts.contains(hostId);
    }

    public boolean isDeviceConfig(final HostId hostId) {
        return isConfigHost(hostId);
    }

    public boolean isEgmEnabled() {
        return egmEnabled;
    }

    public void setEgmEnabled(final boolean egmEnabled) {
        this.egmEnabled = egmEnabled;
    }

    public boolean isHostEnabled() {
        return hostEnabled;
    }

    public void setHostEnabled(final boolean hostEnabled) {
        this.hostEnabled = hostEnabled;
    }

    /** Enabled when active and enabled by both the EGM and the host. */
    public boolean isEnabled() {
        return deviceActive && egmEnabled && hostEnabled;
    }

    public boolean isDeviceActive() {
        return deviceActive;
    }

    public void setDeviceActive(final boolean deviceActive) {
        this.deviceActive = deviceActive;
    }

    public boolean isHostSide() {
        return hostSide;
    }

    public void setHostSide(final boolean hostSide) {
        this.hostSide = hostSide;
    }

    public boolean isEgmLocked() {
        return egmLocked;
    }

    public void setEgmLocked(final boolean egmLocked) {
        this.egmLocked = egmLocked;
    }

    public boolean isHostLocked() {
        return hostLocked;
    }

    public void setHostLocked(final boolean hostLocked) {
        this.hostLocked = hostLocked;
    }

    /** Devices without a profile are not required for play. */
    public boolean isRequiredForPlay() {
        return false;
    }

    public boolean isProfileUpdated() {
        return profileUpdated;
    }

    protected void setProfileUpdated(final boolean profileUpdated) {
        this.profileUpdated = profileUpdated;
    }

    public OptionConfigOptionList2 getOptionList() {
        return optionList;
    }

    public void setOptionList(final OptionConfigOptionList2 optionList) {
        this.optionList = optionList;
    }

    /** Declares one of the functional groups the device supports (with its minor groups). */
    public final void addFunctionalGroup(final String code, final String name, final String... minorNames) {
        final FunctionalGroup group = new FunctionalGroup(code, name);
        for (final String minor : minorNames) {
            group.addMinorFunctionalGroup(minor);
        }
        defaultFunctionalGroups.add(group);
        functionalGroups.add(group.copy());
    }

    public Collection<FunctionalGroup> getFunctionalGroups() {
        return Collections.unmodifiableList(functionalGroups);
    }

    public FunctionalGroup getFunctionalGroup(final String code) {
        for (final FunctionalGroup group : functionalGroups) {
            if (group.getCode().equals(code)) {
                return group;
            }
        }
        return null;
    }

    /** Removes the group; returns true when the device had it. */
    public boolean removeFunctionalGroup(final String code) {
        return functionalGroups.removeIf(g -> g.getCode().equals(code));
    }

    public boolean removeMinorFunctionalGroup(final String code, final String minorName) {
        final FunctionalGroup group = getFunctionalGroup(code);
        return group != null && group.removeMinorFunctionalGroup(minorName);
    }

    /** Restores every functional group the device was declared with. */
    public void resetFunctionalGroups() {
        functionalGroups.clear();
        for (final FunctionalGroup group : defaultFunctionalGroups) {
            functionalGroups.add(group.copy());
        }
    }

    public boolean isFunctionalGroupEnabled(final String code) {
        final FunctionalGroup group = getFunctionalGroup(code);
        return group != null && group.isEnabled();
    }

    public boolean isMinorFunctionalGroupPresent(final String code, final String minorName) {
        final FunctionalGroup group = getFunctionalGroup(code);
        return group != null && group.getMinorFunctionalGroup(minorName) != null;
    }

    @Override
    public String toDisplayable() {
        return G2sDeviceIdentifier.Utils.toDisplayable(deviceClass, deviceId);
    }

    @Override
    public int compareTo(final AbstractDevice other) {
        final int byClass = deviceClass.compareTo(other.deviceClass);
        if (byClass != 0) {
            return byClass;
        }
        return deviceId.compareTo(other.deviceId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        final AbstractDevice other = (AbstractDevice) o;
        return deviceClass.equals(other.deviceClass) && deviceId.equals(other.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceClass.hashCode() * 31 + deviceId.hashCode();
    }

    @Override
    public String toString() {
        return toDisplayable();
    }
}
