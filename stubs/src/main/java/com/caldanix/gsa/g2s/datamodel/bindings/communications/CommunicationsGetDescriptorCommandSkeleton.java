// Stand-in for the maker's G2S library: a getDescriptor filter that asks for every kind of device by default.
package com.caldanix.gsa.g2s.datamodel.bindings.communications;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

public abstract class CommunicationsGetDescriptorCommandSkeleton implements CommunicationsGetDescriptorCommand {
    private final DeviceClass deviceClass;
    private final DeviceId deviceId;

    protected CommunicationsGetDescriptorCommandSkeleton(final DeviceClass deviceClass, final DeviceId deviceId) {
        this.deviceClass = deviceClass;
        this.deviceId = deviceId;
    }

    /** The device class given to the constructor. */
    protected DeviceClass getDeviceClass() {
        return deviceClass;
    }

    /** The device id given to the constructor. */
    protected DeviceId getDeviceId() {
        return deviceId;
    }

    @Override
    public DeviceClass getRequestDeviceClass() {
        return getDeviceClass();
    }

    @Override
    public DeviceId getRequestDeviceId() {
        return getDeviceId();
    }

    @Override
    public boolean isIncludeOwners() {
        return true;
    }

    @Override
    public boolean isIncludeConfigs() {
        return true;
    }

    @Override
    public boolean isIncludeGuests() {
        return true;
    }

    @Override
    public boolean isIncludeOthers() {
        return true;
    }

    @Override
    public boolean isIncludeActive() {
        return true;
    }

    @Override
    public boolean isIncludeInactive() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( deviceClass=" + getRequestDeviceClass() + ", deviceId=" + getRequestDeviceId()
                + ", owners=" + isIncludeOwners() + ", configs=" + isIncludeConfigs() + ", guests=" + isIncludeGuests()
                + ", others=" + isIncludeOthers() + ", active=" + isIncludeActive() + ", inactive=" + isIncludeInactive() + " )";
    }
}
