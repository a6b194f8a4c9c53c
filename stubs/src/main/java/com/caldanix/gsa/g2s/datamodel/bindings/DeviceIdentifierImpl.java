// Stand-in for the maker's G2S library: a device class and device id pair used as a device key.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

public class DeviceIdentifierImpl implements G2sDeviceIdentifier, Comparable<G2sDeviceIdentifier> {
    private final DeviceClass deviceClass;
    private final DeviceId deviceId;

    public DeviceIdentifierImpl(final DeviceClass deviceClass, final DeviceId deviceId) {
        this.deviceClass = deviceClass;
        this.deviceId = deviceId;
    }

    /** The host-owned device of the class whose id is the host id. */
    public DeviceIdentifierImpl(final DeviceClass deviceClass, final HostId hostId) {
        this(deviceClass, DeviceId.getInstance(hostId));
    }

    /** Every device of the class. */
    public DeviceIdentifierImpl(final DeviceClass deviceClass) {
        this(deviceClass, DeviceId.ALL_DEVICES);
    }

    public DeviceIdentifierImpl(final G2sDeviceIdentifier device) {
        this(device.getDeviceClass(), device.getDeviceId());
    }

    public DeviceIdentifierImpl(final G2sDeviceDescriptor descriptor) {
        this(descriptor.getDeviceIdentifier());
    }

    @Override
    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    @Override
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean isAll() {
        return G2sDeviceIdentifier.Utils.isAll(this);
    }

    @Override
    public String toDisplayable() {
        return G2sDeviceIdentifier.Utils.toDisplayable(deviceClass, deviceId);
    }

    @Override
    public int compareTo(final G2sDeviceIdentifier other) {
        final int byClass = deviceClass.compareTo(other.getDeviceClass());
        return byClass != 0 ? byClass : deviceId.compareTo(other.getDeviceId());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceIdentifierImpl)) {
            return false;
        }
        final DeviceIdentifierImpl other = (DeviceIdentifierImpl) o;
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
