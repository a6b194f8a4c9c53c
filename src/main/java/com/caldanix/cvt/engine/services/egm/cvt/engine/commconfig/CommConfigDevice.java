/*
 * Value object for one device entry of a comm config host, usable in the profile, config, owned or
 * guest role. It holds a device identifier and an active flag, taken either from a live device or
 * given directly. Ordering, equality and hashing all use device class, then device ID, then the
 * active flag.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import uber.prime.utils.HashUtil;

public class CommConfigDevice
        implements
        Comparable<CommConfigDevice>,
        CommConfigDeviceCommConfigHost.CommConfigProfileDevice,
        CommConfigDeviceCommConfigHost.ConfigDevice,
        CommConfigDeviceCommConfigHost.OwnedDevice,
        CommConfigDeviceCommConfigHost.GuestDevice {

    private final boolean active;
    private final G2sDeviceIdentifier device;


    public CommConfigDevice(final AbstractDevice device) {
        this.device = device.getDeviceIdentifier();
        this.active = device.isDeviceActive();
    }


    public CommConfigDevice(final G2sDeviceIdentifier device, final boolean active) {
        this.device = device;
        this.active = active;
    }


    @Override
    public int compareTo(final CommConfigDevice o) {
        // Boolean.compare puts false before true, so when class and ID are the same, the inactive
        // entry sorts first.
        int result = this.device.getDeviceClass().compareTo(o.getDevice().getDeviceClass());
        if (result == 0) {
            result = this.device.getDeviceId().compareTo(o.getDevice().getDeviceId());
        }
        if (result == 0) {
            result = Boolean.compare(isDeviceActive(), o.isDeviceActive());
        }
        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // Only other CommConfigDevice instances can be equal, so a different implementation of the
        // same interfaces never matches, even for the same device.
        if (!(obj instanceof CommConfigDevice)) {
            return false;
        }

        CommConfigDevice other = (CommConfigDevice) obj;

        if (!this.device.getDeviceClass().equals(other.device.getDeviceClass())) {
            return false;
        }

        if (!this.device.getDeviceId().equals(other.device.getDeviceId())) {
            return false;
        }

        return this.active == other.active;
    }


    @Override
    public G2sDeviceIdentifier getDevice() {
        return this.device;
    }


    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal entries hash alike.
        int result = 17;

        result = result * 37 + HashUtil.calculate(this.device.getDeviceClass());
        result = result * 37 + HashUtil.calculate(this.device.getDeviceId());
        result = result * 37 + HashUtil.calculate(this.active);

        return result;
    }


    @Override
    public boolean isDeviceActive() {
        return this.active;
    }


    @Override
    public String toString() {
        // An inactive device is shown with a trailing "*".
        return this.device.toDisplayable() + (this.active ? "" : "*");
    }

}
