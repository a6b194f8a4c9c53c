/*
 * Holds one host's communication-configuration settings together with three device lists (config,
 * guest and owned), each entry keeping only a device identifier and its active flag. Copy
 * constructors take every setting from a source host record, copy its device lists and sort them.
 * The live-host constructor sets fixed defaults and fills the lists from a device collection,
 * asking each device how it relates to this host. Settings are final, but the lists stay mutable
 * through addDevice and clearDevices. Ordering uses the host identifier alone, while equality and
 * hashing also cover the settings and lists.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHostConfigurable;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.HashUtil;

public final class CommConfigHost implements CommConfigDeviceCommConfigHostConfigurable, Comparable<CommConfigHost> {

  private final boolean allowMulticast;
  private final boolean canModLocal;
  private final boolean canModRemote;
  private final List<CommConfigDevice> configDevices;
  private final boolean displayCommFault;
  private final List<CommConfigDevice> guestDevices;
  private final HostId hostId;
  private final int hostIndex;
  private final String hostLocation;
  private final boolean hostRegistered;
  private final long noResponseTimer;
  private final List<CommConfigDevice> ownedDevices;
  private final boolean requiredForPlay;
  private final long timeToLive;
  private final boolean useDefaultConfig;

  public CommConfigHost(final CommConfigDeviceCommConfigHost source) {
    // Both modification flags are set to true here instead of being read from the source, unlike
    // the package-private constructor.
    this(source, true, true);
  }

  public CommConfigHost(final Host source) {
    // With an empty device collection, even a registered host starts with three empty lists.
    this(source, CollectionUtil.<AbstractDevice>newArrayList("devices"));
  }

  public CommConfigHost(final Host host, final Collection<AbstractDevice> devices) {
    hostId = host.getHostId();
    hostIndex = host.getHostIndex();
    hostLocation = host.getUrl();
    hostRegistered = host.isHostRegistered();
    useDefaultConfig = false;
    requiredForPlay = false;
    // Both timers are stored in milliseconds: 5000 for time to live and 60000 for the no-response
    // timer.
    timeToLive = UberDuration.C_5_SECONDS.asMilliseconds();
    noResponseTimer = UberDuration.C_1_MINUTE.asMilliseconds();
    allowMulticast = true;
    displayCommFault = false;
    canModLocal = host.isCanModLocal();
    canModRemote = host.isCanModRemote();
    configDevices = CollectionUtil.newArrayList("configDevices");
    guestDevices = CollectionUtil.newArrayList("guestDevices");
    ownedDevices = CollectionUtil.newArrayList("ownedDevices");
    // Only registered hosts get their lists filled from the devices; an unregistered host keeps
    // three empty lists whatever is passed in.
    if (isHostRegistered()) populate(devices);
  }

  CommConfigHost(final CommConfigDeviceCommConfigHostConfigurable source) {
    // The configurable source exposes the modification flags, so they are copied as given rather
    // than forced to true.
    this(source, source.isCanModLocal(), source.isCanModRemote());
  }

  private CommConfigHost(final CommConfigDeviceCommConfigHost source, final boolean canModLocal,
      final boolean canModRemote) {
    hostId = source.getHostId();
    hostIndex = source.getHostIndex();
    hostLocation = source.getHostLocation();
    hostRegistered = source.isHostRegistered();
    useDefaultConfig = source.isUseDefaultConfig();
    requiredForPlay = source.isRequiredForPlay();
    timeToLive = source.getTimeToLive();
    noResponseTimer = source.getNoResponseTimer();
    allowMulticast = source.isAllowMulticast();
    displayCommFault = source.isDisplayCommFault();
    this.canModLocal = canModLocal;
    this.canModRemote = canModRemote;
    configDevices = CollectionUtil.newArrayList("configDevices");
    guestDevices = CollectionUtil.newArrayList("guestDevices");
    ownedDevices = CollectionUtil.newArrayList("ownedDevices");
    // Overload resolution picks the binding overload here, which copies the source's three lists
    // and then sorts them.
    populate(source);
  }

  public void addDevice(final ConfigDevice configDevice) {
    // Each addDevice overload wraps only the identifier and active flag and appends at the end
    // without re-sorting, so the list may fall out of the order the copy constructors give it.
    configDevices.add(new CommConfigDevice(configDevice.getDevice(), configDevice.isDeviceActive()));
  }

  public void addDevice(final GuestDevice guestDevice) {
    guestDevices.add(new CommConfigDevice(guestDevice.getDevice(), guestDevice.isDeviceActive()));
  }

  public void addDevice(final OwnedDevice ownedDevice) {
    ownedDevices.add(new CommConfigDevice(ownedDevice.getDevice(), ownedDevice.isDeviceActive()));
  }

  public void clearDevices() {
    // Only the device lists are emptied; settings and the host identity stay as constructed.
    configDevices.clear();
    guestDevices.clear();
    ownedDevices.clear();
  }

  @Override
  public int compareTo(final CommConfigHost o) {
    // Only host identifiers are compared, so two hosts with the same identifier but different
    // settings or devices sort as equal.
    return getHostId().compareTo(o.getHostId());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof CommConfigHost)) return false;
    final CommConfigHost other = (CommConfigHost) o;
    // The two modification flags are left out of both equals and hashCode, so hosts that differ
    // only in those flags compare equal and hash alike.
    if (!getHostId().equals(other.getHostId())) return false;
    if (getHostIndex() != other.getHostIndex()) return false;
    if (!getHostLocation().equals(other.getHostLocation())) return false;
    if (getNoResponseTimer() != other.getNoResponseTimer()) return false;
    if (getTimeToLive() != other.getTimeToLive()) return false;
    if (isAllowMulticast() != other.isAllowMulticast()) return false;
    if (isDisplayCommFault() != other.isDisplayCommFault()) return false;
    if (isHostRegistered() != other.isHostRegistered()) return false;
    if (isRequiredForPlay() != other.isRequiredForPlay()) return false;
    if (isUseDefaultConfig() != other.isUseDefaultConfig()) return false;
    if (isZero() != other.isZero()) return false;
    // Each list's size is checked before CollectionUtil.sameValues compares its contents, so lists
    // of different lengths are rejected early.
    if (getConfigDevices().size() != other.getConfigDevices().size()) return false;
    if (!CollectionUtil.sameValues(getConfigDevices(), other.getConfigDevices())) return false;
    if (getGuestDevices().size() != other.getGuestDevices().size()) return false;
    if (!CollectionUtil.sameValues(getGuestDevices(), other.getGuestDevices())) return false;
    if (getOwnedDevices().size() != other.getOwnedDevices().size()) return false;
    return CollectionUtil.sameValues(getOwnedDevices(), other.getOwnedDevices());
  }

  public Collection<CommConfigProfileDevice> getAllDevices() {
    // A fresh list is built in the order config, guest, owned; a device held in several lists
    // appears once for each list.
    final List<CommConfigProfileDevice> result = CollectionUtil.newArrayList("result");
    result.addAll(configDevices);
    result.addAll(guestDevices);
    result.addAll(ownedDevices);
    return result;
  }

  public ConfigDevice getConfigDevice(final G2sDeviceIdentifier device) {
    // Linear scan that returns the first match, or null when no config device has that identifier.
    for (final ConfigDevice configDevice : getConfigDevices())
      if (configDevice.getDevice().equals(device)) return configDevice;
    return null;
  }

  @Override
  public Collection<? extends ConfigDevice> getConfigDevices() {
    // The internal list itself is returned, so callers see devices added or cleared later.
    return configDevices;
  }

  public GuestDevice getGuestDevice(final G2sDeviceIdentifier device) {
    // Linear scan that returns the first match, or null when no guest device has that identifier.
    for (final GuestDevice guestDevice : getGuestDevices())
      if (guestDevice.getDevice().equals(device)) return guestDevice;
    return null;
  }

  @Override
  public Collection<? extends GuestDevice> getGuestDevices() {
    return guestDevices;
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

  public Integer getKey() {
    // Boxes the host index, so two hosts with the same index yield equal keys even if their
    // identifiers differ.
    return getHostIndex();
  }

  @Override
  public long getNoResponseTimer() {
    return noResponseTimer;
  }

  public Collection<? extends OwnedDevice> getOwnedDevice(final DeviceClass deviceClass) {
    // A new list is returned; it is empty when no owned device has the given class.
    final Collection<OwnedDevice> result = CollectionUtil.newArrayList("result");
    for (final OwnedDevice device : getOwnedDevices())
      if (device.getDevice().getDeviceClass().equals(deviceClass)) result.add(device);
    return result;
  }

  public OwnedDevice getOwnedDevice(final DeviceClass deviceClass, final DeviceId deviceId) {
    // Both class and identifier must match; the first such device is returned, otherwise null.
    for (final OwnedDevice device : getOwnedDevices())
      if (device.getDevice().getDeviceClass().equals(deviceClass) &&
          device.getDevice().getDeviceId().equals(deviceId)) return device;
    return null;
  }

  @Override
  public Collection<? extends OwnedDevice> getOwnedDevices() {
    return ownedDevices;
  }

  @Override
  public long getTimeToLive() {
    return timeToLive;
  }

  @Override
  public int hashCode() {
    // Seeds with 17 and folds each field in with multiplier 37, in the same order that equals
    // compares them. For example, the first step gives 37 * 17 + hash(hostId) = 629 +
    // hash(hostId).
    int result = 17;
    final int multiplier = 37;
    result = multiplier * result + HashUtil.calculate(getHostId());
    result = multiplier * result + HashUtil.calculate(getHostIndex());
    result = multiplier * result + HashUtil.calculate(getHostLocation());
    result = multiplier * result + HashUtil.calculate(getNoResponseTimer());
    result = multiplier * result + HashUtil.calculate(getTimeToLive());
    result = multiplier * result + HashUtil.calculate(isAllowMulticast());
    result = multiplier * result + HashUtil.calculate(isDisplayCommFault());
    result = multiplier * result + HashUtil.calculate(isHostRegistered());
    result = multiplier * result + HashUtil.calculate(isRequiredForPlay());
    result = multiplier * result + HashUtil.calculate(isUseDefaultConfig());
    result = multiplier * result + HashUtil.calculate(isZero());
    result = multiplier * result + HashUtil.calculate(getConfigDevices());
    result = multiplier * result + HashUtil.calculate(getGuestDevices());
    result = multiplier * result + HashUtil.calculate(getOwnedDevices());
    return result;
  }

  @Override
  public boolean isAllowMulticast() {
    return allowMulticast;
  }

  @Override
  public boolean isCanModLocal() {
    return canModLocal;
  }

  @Override
  public boolean isCanModRemote() {
    return canModRemote;
  }

  @Override
  public boolean isDisplayCommFault() {
    return displayCommFault;
  }

  public boolean isEgm() {
    // A zero identifier is not enough on its own: a zero-identifier host with index 2 is zero but
    // not an EGM.
    return getHostId().isZero() && getHostIndex() == 0;
  }

  @Override
  public boolean isHostRegistered() {
    return hostRegistered;
  }

  @Override
  public boolean isRequiredForPlay() {
    return requiredForPlay;
  }

  @Override
  public boolean isUseDefaultConfig() {
    return useDefaultConfig;
  }

  public boolean isZero() {
    // Delegates to the identifier, so this value always agrees with getHostId().isZero() and adds
    // nothing new to equality beyond the identifier check.
    return getHostId().isZero();
  }

  @Override
  public String toString() {
    // Shows only the index, the displayable identifier and the remote-modification flag, so hosts
    // with different settings can print the same.
    return "Host " + getHostIndex() + ": ID " + getHostId().toDisplayable() + ", canModRemote: " + canModRemote;
  }

  private void populate(final Collection<AbstractDevice> devices) {
    // The three checks are independent, so one device can be added to two or three lists when it
    // answers true for this host more than once.
    for (final AbstractDevice device : devices) {
      if (device.isConfigHost(getHostId())) {
        configDevices.add(new CommConfigDevice(device.getDeviceIdentifier(), device.isDeviceActive()));
      }
      if (device.isGuestHost(getHostId())) {
        guestDevices.add(new CommConfigDevice(device.getDeviceIdentifier(), device.isDeviceActive()));
      }
      if (device.isOwner(getHostId())) {
        ownedDevices.add(new CommConfigDevice(device.getDeviceIdentifier(), device.isDeviceActive()));
      }
    }
  }

  private void populate(final CommConfigDeviceCommConfigHost source) {
    for (final ConfigDevice configDevice : source.getConfigDevices()) {
      configDevices.add(new CommConfigDevice(configDevice.getDevice(), configDevice.isDeviceActive()));
    }
    for (final GuestDevice configDevice : source.getGuestDevices()) {
      guestDevices.add(new CommConfigDevice(configDevice.getDevice(), configDevice.isDeviceActive()));
    }
    for (final OwnedDevice configDevice : source.getOwnedDevices()) {
      ownedDevices.add(new CommConfigDevice(configDevice.getDevice(), configDevice.isDeviceActive()));
    }
    // Sorting uses CommConfigDevice's natural ordering and applies only to lists filled from a
    // copy source; lists filled from live devices keep the order of the device collection.
    Collections.sort(configDevices);
    Collections.sort(guestDevices);
    Collections.sort(ownedDevices);
  }
}
