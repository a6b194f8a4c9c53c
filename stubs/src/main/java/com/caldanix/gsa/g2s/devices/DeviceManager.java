// Stand-in for the maker's G2S library: the devices of one EGM and the look-ups made on them.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptorImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsGetDescriptorCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** Look-ups leave out inactive devices unless they say otherwise. */
public class DeviceManager {
    private final G2SSchemaVersion schemaVersion;
    private final List<AbstractDevice> devices = new CopyOnWriteArrayList<>();

    public DeviceManager(final G2SSchemaVersion schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    /** Adds the device, replacing a device of the same class and id. */
    public synchronized void add(final AbstractDevice device) {
        devices.removeIf(d -> d.getDeviceClass().equals(device.getDeviceClass()) && d.getDeviceId().equals(device.getDeviceId()));
        devices.add(device);
    }

    public boolean remove(final AbstractDevice device) {
        return devices.remove(device);
    }

    public Collection<AbstractDevice> getAllDevices() {
        return select(AbstractDevice::isDeviceActive);
    }

    public Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier filter) {
        return select(d -> d.isDeviceActive() && matches(filter, d));
    }

    /** Devices matching the filter; with ownerOrGuestOnly only those the host owns or is a guest of. */
    public Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier filter, final HostId hostId,
            final boolean ownerOrGuestOnly) {
        return select(d -> d.isDeviceActive() && matches(filter, d)
                && (!ownerOrGuestOnly || d.isOwner(hostId) || d.isGuestHost(hostId)));
    }

    public Collection<AbstractDevice> getAllDevicesIncludingInactives(final G2sDeviceIdentifier filter) {
        return select(d -> matches(filter, d));
    }

    public <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> clazz) {
        return selectOf(clazz, d -> d.isDeviceActive());
    }

    public <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> clazz, final DeviceId deviceId) {
        return selectOf(clazz, d -> d.isDeviceActive() && (deviceId.isAll() || d.getDeviceId().equals(deviceId)));
    }

    /** The devices of the type that the host owns. */
    public <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> clazz, final HostId ownerHostId) {
        return selectOf(clazz, d -> d.isDeviceActive() && d.isOwner(ownerHostId));
    }

    public <T extends AbstractDevice> T getDevice(final Class<T> clazz, final DeviceId deviceId) {
        return first(getAllDevices(clazz, deviceId));
    }

    /**
     * The device of the type that the host owns; for host-owned classes (communications, event handler,
     * meters) the device whose id is the host id.
     */
    public <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId) {
        final T byId = first(selectOf(clazz, d -> d.isDeviceActive() && d.getDeviceId().equals(DeviceId.getInstance(hostId))
                && d.isOwner(hostId)));
        return byId != null ? byId : first(getAllDevices(clazz, hostId));
    }

    /** The device with the identifier's class and id, typed as the caller expects. */
    @SuppressWarnings("unchecked")
    public <T extends AbstractDevice> T getDevice(final G2sDeviceIdentifier identifier) {
        for (final AbstractDevice device : devices) {
            if (device.getDeviceClass().equals(identifier.getDeviceClass())
                    && device.getDeviceId().equals(identifier.getDeviceId())) {
                return (T) device;
            }
        }
        return null;
    }

    /** The descriptors a getDescriptor request from the host asks for, following the G2S include flags. */
    public Collection<G2sDeviceDescriptor> getDescriptors(final HostId requestingHost,
            final CommunicationsGetDescriptorCommand filter) {
        final List<G2sDeviceDescriptor> result = new ArrayList<>();
        for (final AbstractDevice device : devices) {
            if (!matches(filter.getRequestDeviceClass(), filter.getRequestDeviceId(), device)) {
                continue;
            }
            if (device.isDeviceActive() ? !filter.isIncludeActive() : !filter.isIncludeInactive()) {
                continue;
            }
            final boolean owner = device.isOwner(requestingHost);
            final boolean config = device.isConfigHost(requestingHost);
            final boolean guest = device.isGuestHost(requestingHost);
            final boolean include = (owner && filter.isIncludeOwners()) || (config && filter.isIncludeConfigs())
                    || (guest && filter.isIncludeGuests()) || (!owner && !config && !guest && filter.isIncludeOthers());
            if (include) {
                result.add(new G2sDeviceDescriptorImpl(device, requestingHost));
            }
        }
        return result;
    }

    private static boolean matches(final G2sDeviceIdentifier filter, final AbstractDevice device) {
        return filter == null || matches(filter.getDeviceClass(), filter.getDeviceId(), device);
    }

    private static boolean matches(final DeviceClass deviceClass, final DeviceId deviceId, final AbstractDevice device) {
        return (deviceClass == null || deviceClass.isAll() || deviceClass.equals(device.getDeviceClass()))
                && (deviceId == null || deviceId.isAll() || deviceId.equals(device.getDeviceId()));
    }

    private Collection<AbstractDevice> select(final Predicate<AbstractDevice> predicate) {
        final List<AbstractDevice> result = new ArrayList<>();
        for (final AbstractDevice device : devices) {
            if (predicate.test(device)) {
                result.add(device);
            }
        }
        return result;
    }

    private <T extends AbstractDevice> Collection<T> selectOf(final Class<T> clazz, final Predicate<AbstractDevice> predicate) {
        final List<T> result = new ArrayList<>();
        for (final AbstractDevice device : devices) {
            if (clazz.isInstance(device) && predicate.test(device)) {
                result.add(clazz.cast(device));
            }
        }
        return result;
    }

    private static <T> T first(final Collection<T> items) {
        return items.isEmpty() ? null : items.iterator().next();
    }

    @Override
    public String toString() {
        return "DeviceManager( devices=" + devices.size() + " )";
    }
}
