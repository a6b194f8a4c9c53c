// Stand-in for the maker's G2S library: a command device made from just a class and an id.
package com.caldanix.gsa.g2s.core.types.mocks;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

public class MockG2sCommandDevice implements G2sCommandDevice {

    private final DeviceClass deviceClass;
    private final DeviceId deviceId;

    public MockG2sCommandDevice(final DeviceClass deviceClass, final DeviceId deviceId) {
        if (deviceClass == null || deviceId == null) {
            throw new IllegalArgumentException("A device needs a class and an id.");
        }
        this.deviceClass = deviceClass;
        this.deviceId = deviceId;
    }

    public MockG2sCommandDevice(final DeviceClass deviceClass, final HostId hostId) {
        this(deviceClass, DeviceId.getInstance(hostId));
    }

    public MockG2sCommandDevice(final G2sDeviceIdentifier device) {
        this(device.getDeviceClass(), device.getDeviceId());
    }

    @Override
    public DeviceClass getDeviceClass() {
        return this.deviceClass;
    }

    @Override
    public DeviceId getDeviceId() {
        return this.deviceId;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof G2sDeviceIdentifier && G2sDeviceIdentifier.Utils.equals(this, (G2sDeviceIdentifier) obj);
    }

    @Override
    public int hashCode() {
        return 31 * this.deviceClass.hashCode() + this.deviceId.hashCode();
    }

    @Override
    public String toString() {
        return toDisplayable();
    }
}
